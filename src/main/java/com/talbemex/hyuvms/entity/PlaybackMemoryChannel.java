package com.talbemex.hyuvms.entity;

/**
 * A channel remembered for a playback window, with the time span to play and the time to resume
 * at (0: from the start of the span).
 */
public class PlaybackMemoryChannel extends MemoryChannel {
    private final long startTime;
    private final long endTime;
    private long playbackTime = 0;

    public PlaybackMemoryChannel(int deviceType, long deviceId, String serial, int channelNo, int channelType, int windowIndex) {
        this(deviceType, deviceId, serial, channelNo, channelType, windowIndex, 0, 0);
    }

    public PlaybackMemoryChannel(int deviceType, long deviceId, String serial, int channelNo, int channelType, int windowIndex,
                                 long startTime, long endTime) {
        super(deviceType, deviceId, serial, channelNo, channelType, windowIndex);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** The channel type, with which a local device finds the channel. */
    public int getStreamIndex() {
        return getChannelType();
    }

    /** The serial, by which a cloud device is found. */
    public String getName() {
        return getSerial();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getPlaybackTime() {
        return playbackTime;
    }

    public void setPlaybackTime(long playbackTime) {
        this.playbackTime = playbackTime;
    }
}
