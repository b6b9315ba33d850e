// Stand-in for the firmware update SDK's device identity DeviceInfoForUpdate (completed by DeviceUpdate.checkDeviceUpdateState).
package com.moblie.deviceupdate.entity;

public class DeviceInfoForUpdate {
    private final int userId;
    private final int httpPort;
    private final String ip;
    private final String serial;
    String deviceType = "", firmwareCode = "", firmwareVersion = "", firmwareBuildDate = "", shortSerial = "";

    public DeviceInfoForUpdate(int userId, int httpPort, String ip, String serial) {
        this.userId = userId;
        this.httpPort = httpPort;
        this.ip = ip;
        this.serial = serial;
    }

    public int getUserId() {
        return userId;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public String getIp() {
        return ip;
    }

    public String getSerial() {
        return serial;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFirmwareCode() {
        return firmwareCode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareBuildDate() {
        return firmwareBuildDate;
    }

    public String getDeviceShortSerialNo() {
        return shortSerial;
    }

    /** filled by DeviceUpdate */
    public void set(String type, String code, String version, String buildDate, String shortSerial) {
        this.deviceType = type;
        this.firmwareCode = code;
        this.firmwareVersion = version;
        this.firmwareBuildDate = buildDate;
        this.shortSerial = shortSerial;
    }
}
