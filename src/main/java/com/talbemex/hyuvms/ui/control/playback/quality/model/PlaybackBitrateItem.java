package com.talbemex.hyuvms.ui.control.playback.quality.model;

/**
 * One bitrate a device can transcode a playback stream to: the value sent to the device, the same
 * in K, and its label (such as "512K").
 */
public class PlaybackBitrateItem {
    private final int value;
    private final int kbps;
    private final String label;

    public PlaybackBitrateItem(int value, int kbps, String label) {
        this.value = value;
        this.kbps = kbps;
        this.label = label;
    }

    public int getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }
}
