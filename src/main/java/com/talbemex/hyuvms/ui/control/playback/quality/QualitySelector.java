package com.talbemex.hyuvms.ui.control.playback.quality;

import com.talbemex.hyuvms.ui.control.liveview.quality.QualitySettings;

/**
 * The resolution, frame rate and bitrate picked for a playback stream, with the bitrate's label:
 * the live view's QualitySettings, whose name is the bitrate's label (its stream number is unused).
 * Passed back from PlaybackCustomQualityActivity as an Intent extra, hence Serializable.
 */
public class QualitySelector extends QualitySettings {

    public String getBitrateLabel() {
        return getName();
    }

    public void setBitrateLabel(String bitrateLabel) {
        setName(bitrateLabel);
    }
}
