/*
 * Device entry holding connection settings and its own copy of its channels. setChannels ties the
 * channels to the device: it writes the device name into each channel's address. For a single
 * channel it also turns a plain local or cloud type into its single-channel form. getDeviceIcon
 * picks the icon from that type and the checkable flag.
 */
package com.talbemex.hyuvms.ui.control.play.model.bean;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.DateFormats.DdnsType;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;
import com.talbemex.hyuvms.ui.control.play.model.type.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息
 */
public class DeviceInfo extends PlayItemInfo {
    private long deviceId = -1;
    private String deviceName = "";
    private String host = "";
    private DeviceType deviceType = DeviceType.DEVICE_LOCAL;

    private DdnsType connectMode = DdnsType.DDNS;

    private String ip = "";
    private String account = "";
    private int port = 8000;
    private String user = "";
    private String password = "";
    private String diskConfig=null;

    private final ArrayList<ChannelInfo> channels = new ArrayList<>();

    public void setChannels(List<ChannelInfo> channels) {
        clearChannels();
        this.channels.addAll(channels);
        // Iterates the caller's list, whose ChannelInfo objects are the same ones now held here,
        // so the caller's items change too.
        for (ChannelInfo channelInfo : channels) {
            channelInfo.setAddress(deviceName);
        }
        // One-way: a later call with several channels keeps the single-channel type, and a type
        // that is already single-channel is left unchanged.
        if (channels.size() == 1) {
            switch (deviceType) {
                case DEVICE_LOCAL:
                    deviceType = DeviceType.DEVICE_LOCAL_SINGLE_CHANNEL;
                    break;
                case DEVICE_CLOUD:
                    deviceType = DeviceType.DEVICE_CLOUD_SINGLE_CHANNEL;
                    break;
            }
        }
    }

    private int retryCount=0;

    private int lastChannel=-1;
    private int flags=0;

    public DeviceInfo() {
    }

    public DeviceInfo(String deviceName, String host, long deviceId, DeviceType _deviceType,
                      ArrayList<ChannelInfo> channels, boolean checkable) {
        this.deviceName = deviceName;
        this.host = host;
        this.deviceId = deviceId;
        this.deviceType = _deviceType;
        this.checkable = checkable;
        // Must follow the deviceName and deviceType assignments, because setChannels reads both.
        setChannels(channels);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getDeviceIcon() {
        int iconRes = R.mipmap.list_equipment;
        // Each listed type has an enabled icon and a _dis variant used when the device is not
        // checkable; any other type keeps the plain equipment icon.
        switch (deviceType) {
            case DEVICE_LOCAL:
                iconRes = isCheckable() ? R.mipmap.list_equipment : R.mipmap.list_equipment_dis;
                break;
            case DEVICE_CLOUD:
                iconRes = isCheckable() ? R.mipmap.list_network_equipment : R.mipmap.list_network_equipment_dis;
                break;
            case DEVICE_LOCAL_SINGLE_CHANNEL:
                iconRes = isCheckable() ? R.mipmap.list_equipment_channel : R.mipmap.list_equipment_channel_dis;
                break;
            case DEVICE_CLOUD_SINGLE_CHANNEL:
                iconRes = isCheckable() ? R.mipmap.list_network_equipment_channel : R.mipmap.list_network_equipment_channel_dis;
                break;
        }
        return iconRes;
    }

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public void clearChannels() {
        channels.clear();
    }
}
