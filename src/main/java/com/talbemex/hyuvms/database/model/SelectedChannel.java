/*
 * Holds one channel chosen into a favourite group as a mutable bean with getters and setters only
 * and no checks. The generic reserve columns carry the device name, device type and group id, so
 * the code that fills a row must put those values into the reserve setters.
 */
package com.talbemex.hyuvms.database.model;

/**
 * Row of the selectedchannel table: one channel of a favourite group. reserveText holds the device name, reserve1 the device type and reserve2 the id of the group.
 */
public class SelectedChannel {
    private long selectedId;
    private long deviceId;
    private int channelType;
    private int channelNo;
    private int reserve1;
    /**
     * Keeps the group id as an int, so a FavoriteInfo id, which is a long, is stored here
     * unchanged only while it lies in int range.
     */
    private int reserve2;
    /**
     * Device name text; null until setReserveText runs.
     */
    private String reserveText;

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserveText() {
        return reserveText;
    }

    public void setReserveText(String reserveText) {
        this.reserveText = reserveText;
    }

}
