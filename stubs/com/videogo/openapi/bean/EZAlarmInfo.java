// Stand-in for the cloud account SDK's alarm bean (com.videogo): one alarm of a device of the account.
package com.videogo.openapi.bean;

public class EZAlarmInfo {
    private final String alarmId, deviceSerial, alarmName, alarmStartTime;
    private final int cameraNo, alarmType, isRead;

    public EZAlarmInfo(String alarmId, String deviceSerial, int cameraNo, String alarmName, int alarmType,
                       String alarmStartTime, boolean read) {
        this.alarmId = alarmId;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.alarmName = alarmName;
        this.alarmType = alarmType;
        this.alarmStartTime = alarmStartTime;
        this.isRead = read ? 1 : 0;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public int getAlarmType() {
        return alarmType;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getAlarmStartTime() {
        return alarmStartTime;
    }

    public int getIsRead() {
        return isRead;
    }
}
