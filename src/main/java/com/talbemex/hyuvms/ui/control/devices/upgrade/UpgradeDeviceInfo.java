/*
 * Data for one upgradable device in a list. Everything is fixed at construction except the
 * version, which setVersion can replace.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

/**
 * 可升级设备列表项: the device, the new firmware version, the package size text ("50.0MB"), the
 * upgrade description and the channel count
 */
public class UpgradeDeviceInfo {
    private final long deviceId;
    private final String deviceName;
    private String version;
    private final String packageSize;
    private final String introduce;
    private final int channelCount;

    public UpgradeDeviceInfo(long deviceId, String deviceName, String version, String packageSize,
                             String introduce, int channelCount) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.version = version;
        this.packageSize = packageSize;
        this.introduce = introduce;
        this.channelCount = channelCount;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The version is the only field that can change after construction.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the same field as getVersion, so a call to setVersion shows up in both.
     */
    public String getFirmwareVersion() {
        return version;
    }

    /**
     * Returns the package size text given to the constructor.
     */
    public String getFirmwareBuild() {
        return packageSize;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
