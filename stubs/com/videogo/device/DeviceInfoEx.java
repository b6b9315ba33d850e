// Stand-in for the cloud account SDK's stream address info of a device (com.videogo): where its streams are reached, and its encrypt key hash.
package com.videogo.device;

public class DeviceInfoEx {
    private final String deviceID, deviceIP, encryptPwd, serverIp;
    private final int isEncrypt, cmdPort, streamPort, ttsPort, casPort, vtmPort, belongNo;
    private final DeviceInfoEx belongDevice;

    /** serverIp and the three server ports: the TTS, CAS and VTM servers of the setting, all on this machine by default. */
    public DeviceInfoEx(String deviceID, String deviceIP, int cmdPort, int streamPort, boolean encrypt, String encryptPwd,
                        String serverIp, int ttsPort, int casPort, int vtmPort, DeviceInfoEx belongDevice, int belongNo) {
        this.deviceID = deviceID;
        this.deviceIP = deviceIP;
        this.cmdPort = cmdPort;
        this.streamPort = streamPort;
        this.isEncrypt = encrypt ? 1 : 0;
        this.encryptPwd = encryptPwd;
        this.serverIp = serverIp;
        this.ttsPort = ttsPort;
        this.casPort = casPort;
        this.vtmPort = vtmPort;
        this.belongDevice = belongDevice;
        this.belongNo = belongNo;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public String getLocalDeviceIp() {
        return deviceIP;
    }

    public int getCmdPort() {
        return cmdPort;
    }

    public int getLocalCmdPort() {
        return cmdPort;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public int getLocalStreamPort() {
        return streamPort;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    /** MD5 of the MD5 of the device's verify code, lower-case hex */
    public String getEncryptPwd() {
        return encryptPwd;
    }

    public String getTtsIp() {
        return serverIp;
    }

    public int getTtsPort() {
        return ttsPort;
    }

    public String getCasIp() {
        return serverIp;
    }

    public int getCasPort() {
        return casPort;
    }

    public String getVtmIp() {
        return serverIp;
    }

    public int getVtmPort() {
        return vtmPort;
    }

    /** the recorder this camera is reached through, or null */
    public DeviceInfoEx getBelongDevice() {
        return belongDevice;
    }

    public String getBelongSerial() {
        return belongDevice == null ? null : belongDevice.getDeviceID();
    }

    public int getBelongNo() {
        return belongNo;
    }
}
