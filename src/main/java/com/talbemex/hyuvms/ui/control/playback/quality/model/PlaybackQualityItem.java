package com.talbemex.hyuvms.ui.control.playback.quality.model;

/**
 * One resolution a device can transcode a playback stream to, with the frame rates and bitrates it
 * offers at that resolution.
 */
public class PlaybackQualityItem {
    private final int value;
    private final String label;
    private final PlaybackFrameRateItem[] frameRates;
    private final PlaybackBitrateItem[] bitrates;

    public PlaybackQualityItem(int value, String label, PlaybackFrameRateItem[] frameRates, PlaybackBitrateItem[] bitrates) {
        this.value = value;
        this.label = label;
        this.frameRates = frameRates;
        this.bitrates = bitrates;
    }

    /** 分辨率编码 */
    public int getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }

    public PlaybackFrameRateItem[] getFrameRates() {
        return this.frameRates;
    }

    public PlaybackBitrateItem[] getBitrates() {
        return this.bitrates;
    }
}
