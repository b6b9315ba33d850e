package com.talbemex.hyuvms.entity;

/**
 * An alarm message: pushed by a local device (CloudMessageParser) or read from the cloud account (CloudMessageManagerImpl).
 */
public class AlarmMessage implements Comparable<AlarmMessage> {
    public enum DeviceType {
        LOCALDEVICE,
        EZVIZDEVICE
    }

    private String alarmId;
    private String deviceSerial = "";
    private String deviceName = "";
    private long deviceId;
    private int channelNo;
    private String channelName = "";
    private int alarmInputNo;
    private String messageType = "";
    private int alarmType;
    private String alarmName = "";
    private long deviceTime;
    private long appTime;
    private String version = "";
    private boolean read;
    private DeviceType deviceType = DeviceType.LOCALDEVICE;

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getAlarmInputNo() {
        return alarmInputNo;
    }

    public void setAlarmInputNo(int alarmInputNo) {
        this.alarmInputNo = alarmInputNo;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public long getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    public long getAppTime() {
        return appTime;
    }

    public void setAppTime(long appTime) {
        this.appTime = appTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    // The cloud messages fill the same fields under the cloud SDK's names: alarm type, camera
    // number, alarm name, alarm time (the time on the device) and start time (when it was
    // received). The notification reads channel and alarm numbers under its own names.
    public int getMessageTypeIndex() {
        return alarmType;
    }

    public void setMessageTypeIndex(int messageTypeIndex) {
        this.alarmType = messageTypeIndex;
    }

    public int getCameraNo() {
        return channelNo;
    }

    public void setCameraNo(int cameraNo) {
        this.channelNo = cameraNo;
    }

    public String getName() {
        return alarmName;
    }

    public void setName(String name) {
        this.alarmName = name;
    }

    public long getAlarmTime() {
        return deviceTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.deviceTime = alarmTime;
    }

    public long getAlarmStartTime() {
        return appTime;
    }

    public void setAlarmStartTime(long alarmStartTime) {
        this.appTime = alarmStartTime;
    }

    public long getMessageTime() {
        return appTime;
    }

    public void setMessageTime(long messageTime) {
        this.appTime = messageTime;
    }

    public int getChannelNumber() {
        return channelNo;
    }

    public int getAlarmOutputNumber() {
        return alarmInputNo;
    }

    @Override
    public String toString() {
        return "AlarmMessage{serial=" + deviceSerial + ", device=" + deviceName + ", channel=" + channelNo
                + ", alarmInput=" + alarmInputNo + ", type=" + messageType + "(" + alarmType + ")"
                + ", deviceTime=" + deviceTime + ", appTime=" + appTime + ", version=" + version
                + ", read=" + read + ", deviceType=" + deviceType + "}";
    }

    /** Newest first, by the time of the alarm on the device. */
    @Override
    public int compareTo(AlarmMessage other) {
        return Long.compare(other.deviceTime, deviceTime);
    }
}
