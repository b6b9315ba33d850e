/*
 * Holds one row of the pending-upgrade table as a mutable bean. The task accessors at the end read
 * and write the same fields as the column accessors, so the two views stay in step. upgradeTime is
 * kept as text, while getTimestamp and setTimestamp convert it to and from a long.
 */
package com.talbemex.hyuvms.database.model;

/**
 * Row of the updateDevice table: a device with a firmware upgrade pending.
 */
public class UpdateDevice {
    private long deviceId;
    private String updateSid;
    private String shortSn;
    private String oldFirmwareCode;
    private String oldFirmwareVersion;
    /**
     * A long, unlike upgradeTime, and not reached by any alias accessor.
     */
    private long oldFirmwareBuildTime;
    /**
     * Text column that holds the start time in ms as decimal digits; setTimestamp(1500) stores
     * "1500".
     */
    private String upgradeTime;
    private String deviceType;
    private String firmwareBuildDate;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getUpdateSid() {
        return updateSid;
    }

    public void setUpdateSid(String updateSid) {
        this.updateSid = updateSid;
    }

    public String getShortSn() {
        return shortSn;
    }

    public void setShortSn(String shortSn) {
        this.shortSn = shortSn;
    }

    public String getOldFirmwareCode() {
        return oldFirmwareCode;
    }

    public void setOldFirmwareCode(String oldFirmwareCode) {
        this.oldFirmwareCode = oldFirmwareCode;
    }

    public String getOldFirmwareVersion() {
        return oldFirmwareVersion;
    }

    public void setOldFirmwareVersion(String oldFirmwareVersion) {
        this.oldFirmwareVersion = oldFirmwareVersion;
    }

    public long getOldFirmwareBuildTime() {
        return oldFirmwareBuildTime;
    }

    public void setOldFirmwareBuildTime(long oldFirmwareBuildTime) {
        this.oldFirmwareBuildTime = oldFirmwareBuildTime;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFirmwareBuildDate() {
        return firmwareBuildDate;
    }

    public void setFirmwareBuildDate(String firmwareBuildDate) {
        this.firmwareBuildDate = firmwareBuildDate;
    }

    // The upgrade task is stored in the table's columns: the task id as mUpdateSID, the short
    // serial as nShortSN, the firmware code and version as the "old" firmware columns and the
    // start time (ms) as nUpgradeTime.
    public String getTaskId() {
        // Returns updateSid itself, so getTaskId and getUpdateSid always agree.
        return updateSid;
    }

    public void setTaskId(String taskId) {
        this.updateSid = taskId;
    }

    public String getSerial() {
        return shortSn;
    }

    public void setSerial(String serial) {
        this.shortSn = serial;
    }

    public String getFirmwareCode() {
        return oldFirmwareCode;
    }

    public void setFirmwareCode(String firmwareCode) {
        this.oldFirmwareCode = firmwareCode;
    }

    public String getFirmwareVersion() {
        return oldFirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.oldFirmwareVersion = firmwareVersion;
    }

    public long getTimestamp() {
        // A null, empty or non-numeric upgradeTime makes parseLong throw NumberFormatException,
        // and the method then returns 0 rather than failing, so 0 also stands for "no valid time".
        try {
            return Long.parseLong(upgradeTime);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setTimestamp(long timestamp) {
        // String.valueOf keeps the sign and every digit, so any long round-trips through
        // getTimestamp unchanged.
        this.upgradeTime = String.valueOf(timestamp);
    }
}
