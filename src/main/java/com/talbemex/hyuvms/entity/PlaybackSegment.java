/*
 * Holds a start and a stop Calendar as given. The references are kept, not copied, so a caller
 * that later changes either Calendar changes this segment.
 */
package com.talbemex.hyuvms.entity;

import java.util.Calendar;

/**
 * 回放时间段: one recording from start to stop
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
}
