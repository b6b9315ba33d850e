package com.talbemex.hyuvms.entity;

import com.talbemex.hyuvms.database.model.SelectedChannel;

/**
 * A channel of a favourite group, kept as a row of selectedchannel. GroupManager matches it to a
 * device and channel by device id (timestamp), device type (record id), channel number (duration)
 * and channel type (status).
 */
public class FavoriteChannelEntity {
    private final SelectedChannel record;

    public FavoriteChannelEntity(SelectedChannel record) {
        this.record = record;
    }

    public FavoriteChannelEntity(long id, String deviceName, int deviceType, long deviceId, int channelNo, int channelType) {
        record = new SelectedChannel();
        record.setSelectedId(id);
        record.setReserveText(deviceName);
        record.setReserve1(deviceType);
        record.setDeviceId(deviceId);
        record.setChannelNo(channelNo);
        record.setChannelType(channelType);
    }

    public SelectedChannel getRecord() {
        return record;
    }

    public void setGroupId(long groupId) {
        record.setReserve2((int) groupId);
    }

    public String getName() {
        return record.getReserveText();
    }

    public long getTimestamp() {
        return record.getDeviceId();
    }

    public int getRecordId() {
        return record.getReserve1();
    }

    public int getDuration() {
        return record.getChannelNo();
    }

    public int getStatus() {
        return record.getChannelType();
    }
}
