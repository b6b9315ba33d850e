/*
 * Data holder for one channel: names, channel index, start time, duration, stream type, address
 * and Uri, plus a list icon chosen by whether it is checkable.
 */
package com.talbemex.hyuvms.ui.control.play.model.bean;

import android.net.Uri;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;

/**
 * 频道信息
 */
public class ChannelInfo extends PlayItemInfo implements Cloneable {
    private String channelName = "";
    private String deviceName = "";
    private int channelIndex;
    private long startTime;
    private int duration;
    private int streamType = -1;
    private String address = "";
    /**
     * Starts as Uri.EMPTY rather than null.
     */
    private Uri uri = Uri.EMPTY;
    private int priority = -1;

    public ChannelInfo(String ip, int channel, String channelName, long startTime, int duration, int streamType, String deviceName, boolean checkable) {
        this.channelIndex = channel;
        this.deviceName = channelName;
        this.startTime = startTime;
        this.duration = duration;
        this.streamType = streamType;
        this.channelName = deviceName;
        this.address = ip;
        this.checkable = checkable;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * DeviceInfo.setChannels overwrites this with the owning device's name, replacing the ip given
     * to the constructor.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            o = new ChannelInfo(address, channelIndex, deviceName, startTime, duration, streamType, channelName,
                    checkable);
        }
        return o;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getAddress() {
        return address;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The enabled channel icon when checkable, otherwise the disabled one.
     */
    public int getIconRes() {
        return isCheckable() ? R.mipmap.list_channel : R.mipmap.list_channel_dis;
    }
}
