/*
 * Holds one alarm as a mutable bean that either source fills under its own names, through alias
 * setters that share fields. setName and setCameraNo write deviceName and channelNo, setAlarmTime
 * writes deviceTime, and setAlarmStartTime and getMessageTime use appTime. compareTo orders
 * messages newest first by device time, so sorting a list puts the latest alarm at the front.
 * toString prints every field except alarmId, deviceId, channelName and version.
 */
package com.talbemex.hyuvms.entity;

/**
 * 报警消息: an alarm pushed by a local device or read from the EZVIZ cloud.
 * Local messages carry the device time (the alarm time) and the app time (when the message came);
 * cloud messages set both from the alarm start time.
 */
public class AlarmMessage implements Comparable<AlarmMessage> {

    /**
     * Tells which source filled the message; the field stays null until setDeviceType runs, and
     * toString then prints null.
     */
    public enum DeviceType {
        LOCALDEVICE,
        EZVIZDEVICE
    }

    private String alarmId;
    private String deviceSerial;
    private String deviceName;
    private long deviceId;
    private int channelNo;
    private String channelName;
    private int alarmInputNo;
    /** 报警类型名称 */
    private String messageType;
    /** 报警类型编号: 0-17 for local devices, 100xx/12001 for the cloud */
    private int alarmType;
    /** 设备上的报警时间 */
    private long deviceTime;
    /** 收到消息的时间 */
    private long appTime;
    private String version;
    /**
     * Defaults to false, so a new message counts as unread until setRead(true).
     */
    private boolean read;
    private DeviceType deviceType;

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

    public void setName(String name) {
        this.deviceName = name;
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

    /**
     * Camera number and channel number are one field: setCameraNo(2) makes getChannelNo() return
     * 2.
     */
    public void setCameraNo(int cameraNo) {
        this.channelNo = cameraNo;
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

    /**
     * Same value as getMessageType; there is no setAlarmName, so the name is set through
     * setMessageType.
     */
    public String getAlarmName() {
        return messageType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    /**
     * Alarm type number under a second name: setMessageTypeIndex(3) makes getAlarmType() return 3.
     */
    public int getMessageTypeIndex() {
        return alarmType;
    }

    public void setMessageTypeIndex(int messageTypeIndex) {
        this.alarmType = messageTypeIndex;
    }

    public long getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    /**
     * Reads deviceTime, the value compareTo sorts on.
     */
    public long getAlarmTime() {
        return deviceTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.deviceTime = alarmTime;
    }

    public long getAppTime() {
        return appTime;
    }

    public void setAppTime(long appTime) {
        this.appTime = appTime;
    }

    /**
     * Writes appTime, not deviceTime, so a cloud message also needs setAlarmTime; otherwise its
     * deviceTime stays 0 and it sorts after every message with a positive time.
     */
    public void setAlarmStartTime(long alarmStartTime) {
        this.appTime = alarmStartTime;
    }

    /**
     * Returns appTime, the time the message came in, not the alarm time on the device.
     */
    public long getMessageTime() {
        return appTime;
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

    /** Newest first, by the alarm time on the device. */
    @Override
    public int compareTo(AlarmMessage other) {
        // The arguments are reversed to sort newest first: with this at 2000 and other at 1000,
        // Long.compare(1000, 2000) is -1, so this comes first. Long.compare also avoids the
        // overflow that subtracting two longs and casting to int could give.
        return Long.compare(other.deviceTime, deviceTime);
    }

    @Override
    public String toString() {
        // Puts alarmType and messageType side by side, so the type number and its name show
        // together.
        return "AlarmMessage{" + deviceType + ", serial=" + deviceSerial + ", device=" + deviceName
                + ", channel=" + channelNo + ", alarmInput=" + alarmInputNo + ", type=" + alarmType
                + " " + messageType + ", deviceTime=" + deviceTime + ", appTime=" + appTime + ", read=" + read + "}";
    }
}
