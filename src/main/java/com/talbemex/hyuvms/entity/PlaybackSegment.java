package com.talbemex.hyuvms.entity;

import java.util.Calendar;

/**
 * A recorded span of a channel, found by a record search.
 */
public class PlaybackSegment {
    private final Calendar startTime;
    private final Calendar stopTime;

    public PlaybackSegment(Calendar startTime, Calendar stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }

    public Calendar getEndTime() {
        return stopTime;
    }
}
