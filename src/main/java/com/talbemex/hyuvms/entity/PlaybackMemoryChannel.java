/*
 * Extends the remembered channel with a playback range and a resume position, all in milliseconds.
 * The six-argument constructor gives a range of 0 to 0, and only the resume position changes
 * afterwards, through setPlaybackTime.
 */
package com.talbemex.hyuvms.entity;

/**
 * 回放记忆通道: a remembered playback channel with its time range (0 and 0 when none) and the
 * position reached (0 when none), in milliseconds.
 */
public class PlaybackMemoryChannel extends MemoryChannel {
    private final long startTime;
    private final long endTime;
    /**
     * Starts at 0 by field default, because neither constructor sets it.
     */
    private long playbackTime;

    public PlaybackMemoryChannel(int sourceType, long deviceId, String serial, int channelNo, int channelType, int windowIndex) {
        this(sourceType, deviceId, serial, channelNo, channelType, windowIndex, 0, 0);
    }

    public PlaybackMemoryChannel(int sourceType, long deviceId, String serial, int channelNo, int channelType, int windowIndex,
                                 long startTime, long endTime) {
        super(sourceType, deviceId, serial, channelNo, channelType, windowIndex);
        this.startTime = startTime;
        this.endTime = endTime;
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
