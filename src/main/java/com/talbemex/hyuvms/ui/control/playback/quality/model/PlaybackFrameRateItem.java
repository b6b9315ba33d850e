package com.talbemex.hyuvms.ui.control.playback.quality.model;

/**
 * One frame rate a device can transcode a playback stream to: the device's value and its label.
 */
public class PlaybackFrameRateItem {
    private final int value;
    private final String label;

    public PlaybackFrameRateItem(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }
}
