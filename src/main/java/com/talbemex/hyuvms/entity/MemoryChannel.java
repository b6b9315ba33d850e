package com.talbemex.hyuvms.entity;

/**
 * A channel remembered for a live-view window: the device (type 0 local, 1 cloud account; its id
 * or serial), the channel number and type, and the window it plays in.
 */
public class MemoryChannel {
    private final int deviceType;
    private final long deviceId;
    private final String serial;
    private final int channelNo;
    private final int channelType;
    private int windowIndex;

    public MemoryChannel(int deviceType, long deviceId, String serial, int channelNo, int channelType, int windowIndex) {
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.serial = serial;
        this.channelNo = channelNo;
        this.channelType = channelType;
        this.windowIndex = windowIndex;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** The device type, read where the channel's source is chosen. */
    public int getSourceType() {
        return deviceType;
    }

    public int getType() {
        return deviceType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getSerial() {
        return serial;
    }

    public String getDeviceSerial() {
        return serial;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public int getChannelIndex() {
        return channelNo;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public int getWindowSerial() {
        return windowIndex;
    }

    public void setWindowSerial(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    /** Same device and channel, whatever the window. */
    public boolean isSameChannel(MemoryChannel other) {
        if (other == null || deviceType != other.deviceType || channelNo != other.channelNo
                || channelType != other.channelType) {
            return false;
        }
        return deviceType == 0 ? deviceId == other.deviceId
                : serial != null && serial.equals(other.serial);
    }
}
