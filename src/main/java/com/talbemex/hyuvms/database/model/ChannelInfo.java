/*
 * Holds one row of the channel table as a plain mutable bean with no logic of its own: each column
 * field has a getter and setter, and a second set of accessors reads and writes the same fields
 * under other names. Because each alias pair shares one field, a write through either name changes
 * what both return, so code that mixes the two naming sets on one object sees only the last write.
 */
package com.talbemex.hyuvms.database.model;

/**
 * Row of the channelinfo table: one channel of a local device (ChannelDao).
 */
public class ChannelInfo {
    private long deviceId;
    private int channelNo;
    private String channelName;
    private int channelType;
    /**
     * Shared with isVideoEnabled/setVideoEnabled, so the video flag and this column can never hold
     * different values.
     */
    private boolean enabled;
    /**
     * Also read and written as the audio-enabled flag, so setAudioEnabled(true) makes
     * isUpdateName() return true as well.
     */
    private boolean updateName;
    /**
     * Also holds the stream index; setStreamIndex(2) makes getReserve1() return 2.
     */
    private int reserve1;
    private String reserveText;
    /**
     * Has no alias accessor, so it is reached only through getAddress/setAddress.
     */
    private String address;
    private int maxStreamCount;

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

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isUpdateName() {
        return updateName;
    }

    public void setUpdateName(boolean updateName) {
        this.updateName = updateName;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserveText() {
        return reserveText;
    }

    public void setReserveText(String reserveText) {
        this.reserveText = reserveText;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMaxStreamCount() {
        return maxStreamCount;
    }

    public void setMaxStreamCount(int maxStreamCount) {
        this.maxStreamCount = maxStreamCount;
    }

    // LocalChannel (toConfigBean/loadFrom) names the same columns after its own fields: the
    // channel id is the device id, the stream index is kept in nReserve1 and the current stream
    // string in chReserve1. address and maxStreamCount are kept in chReserve2 and nReserve2.
    public long getChannelId() {
        // Returns deviceId itself, so a channel id and a device id can never differ within one
        // object, and setChannelId overwrites the device id.
        return deviceId;
    }

    public void setChannelId(long channelId) {
        this.deviceId = channelId;
    }

    public String getTitle() {
        return channelName;
    }

    public void setTitle(String title) {
        this.channelName = title;
    }

    public int getType() {
        return channelType;
    }

    public void setType(int type) {
        this.channelType = type;
    }

    public boolean isVideoEnabled() {
        return enabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.enabled = videoEnabled;
    }

    public boolean isAudioEnabled() {
        return updateName;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.updateName = audioEnabled;
    }

    public int getStreamIndex() {
        return reserve1;
    }

    public void setStreamIndex(int streamIndex) {
        this.reserve1 = streamIndex;
    }

    /**
     * Returns reserveText unchanged, which is null until setStreamInfo or setReserveText runs.
     */
    public String getStreamInfo() {
        return reserveText;
    }

    public void setStreamInfo(String streamInfo) {
        this.reserveText = streamInfo;
    }

}
