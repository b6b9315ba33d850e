/*
 * Holds what is needed to reopen a remembered channel in a play window. Every field is final
 * except windowIndex, which setWindowSerial can move to another window. The object crosses screens
 * as a Parcel whose field order is the constructor's argument order.
 */
package com.talbemex.hyuvms.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记忆通道: a channel remembered for a play window.
 * sourceType 0 is a local device (found by device id), 1 an EZVIZ device (found by serial).
 */
public class MemoryChannel implements Parcelable {
    private final int sourceType;
    private final long deviceId;
    private final String serial;
    private final int channelNo;
    private final int channelType;
    private int windowIndex;

    public MemoryChannel(int sourceType, long deviceId, String serial, int channelNo, int channelType, int windowIndex) {
        this.sourceType = sourceType;
        this.deviceId = deviceId;
        this.serial = serial;
        this.channelNo = channelNo;
        this.channelType = channelType;
        this.windowIndex = windowIndex;
    }

    /**
     * getType, getSourceType and getDeviceType are three names for sourceType.
     */
    public int getType() {
        return sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getDeviceType() {
        return sourceType;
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

    public int getChannelType() {
        return channelType;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    /**
     * getWindowIndex and getWindowSerial read the same window index, and setWindowSerial writes
     * it.
     */
    public int getWindowSerial() {
        return windowIndex;
    }

    public void setWindowSerial(int windowSerial) {
        this.windowIndex = windowSerial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order matches the constructor's parameters, so createFromParcel can pass its
        // reads straight in. If either side is reordered, fields are swapped without any error;
        // channelNo and channelType, for example, are both ints and would trade places.
        dest.writeInt(sourceType);
        dest.writeLong(deviceId);
        dest.writeString(serial);
        dest.writeInt(channelNo);
        dest.writeInt(channelType);
        dest.writeInt(windowIndex);
    }

    public static final Creator<MemoryChannel> CREATOR = new Creator<MemoryChannel>() {
        @Override
        public MemoryChannel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, which is what puts each read into the right
            // parameter.
            return new MemoryChannel(in.readInt(), in.readLong(), in.readString(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public MemoryChannel[] newArray(int size) {
            return new MemoryChannel[size];
        }
    };
}
