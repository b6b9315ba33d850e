package com.talbemex.hyuvms.ui.control.playback.quality;

import java.io.Serializable;

/**
 * The resolution, frame rate and bitrate picked for a playback stream, with the bitrate's label.
 * Passed back from PlaybackCustomQualityActivity as an Intent extra, hence Serializable.
 */
public class QualitySelector implements Serializable {
    private int resolution;
    private int frameRate;
    private int bitrate;
    // 码率显示名称
    private String bitrateLabel = "";

    public int getResolution() {
        return this.resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getFrameRate() {
        return this.frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getBitrateLabel() {
        return this.bitrateLabel;
    }

    public void setBitrateLabel(String bitrateLabel) {
        this.bitrateLabel = bitrateLabel;
    }
}
