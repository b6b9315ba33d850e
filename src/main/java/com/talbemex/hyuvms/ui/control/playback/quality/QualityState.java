/*
 * Resolves a channel's stream against the device's supported qualities, keeping one resolution,
 * one frame rate and one bitrate item plus a modified flag. loadSelection matches each value by
 * number and writes matches back to the stream. When nothing matches, it falls back to the first
 * listed resolution or frame rate, and builds a bitrate item from the raw value.
 */
package com.talbemex.hyuvms.ui.control.playback.quality;

import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.PlaybackQualityState;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackBitrateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackFrameRateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackQualityItem;
import hik.pm.player.session.model.PlaybackMode;

public class QualityState {
    private PlaybackQualityItem resolution;
    private PlaybackFrameRateItem frameRate;
    private PlaybackBitrateItem bitrate;
    private boolean modified;

    public QualityState() {
        this.resolution = null;
        this.frameRate = null;
        this.bitrate = null;
        this.modified = false;
    }

    public PlaybackQualityItem getResolution() {
        return this.resolution;
    }

    public void loadSelection(PlaybackQualityState deviceQuality, LocalChannel channel) {

        PlaybackMode stream;
        // The current stream wins, and the pending stream is used only when no current stream
        // exists; one of them must be non-null.
        if(channel.getCurrentStream() != null)
            stream = channel.getCurrentStream();
        else
            stream = channel.getPendingStream();

        int resolution = stream.getResolution();

        PlaybackQualityItem[] qualities = deviceQuality.getQualities();

        // A null list leaves all three items as they were.
        if (qualities != null) {
            this.resolution = null;
            for (PlaybackQualityItem r : qualities) {
                if (r.getValue() == resolution) {
                    this.resolution = r;
                    stream.setResolution(r.getValue());
                    break;
                }
            }

            // Falling back to the first entry means a non-null resolution list must hold at least
            // one item. The stream keeps its unmatched value.
            if (this.resolution == null) {
                this.resolution = qualities[0];
            }

            int frameRate = stream.getFrameRate();
            PlaybackFrameRateItem[] frameRates = this.resolution.getFrameRates();

            // With no frame rate list, both frame rate and bitrate keep their previous items.
            if (frameRates != null) {
                this.frameRate = null;
                for (PlaybackFrameRateItem r : frameRates) {
                    if (r.getValue() == frameRate) {
                        this.frameRate = r;
                        stream.setFrameRate(r.getValue());
                        break;
                    }
                }

                if (this.frameRate == null) {
                    this.frameRate = frameRates[0];
                }

                // Reset before the list check, so a null bitrate list leaves bitrate null.
                this.bitrate = null;
                int bitrate = stream.getBitrate();
                PlaybackBitrateItem[] bitrates = this.resolution.getBitrates();

                if (bitrates != null) {
                    for (PlaybackBitrateItem r : bitrates) {
                        if (r.getValue() == bitrate) {
                            this.bitrate = r;
                            stream.setBitrate(r.getValue());
                            break;
                        }
                    }

                    // 未匹配到码率时按原值换算成 K 显示
                    if (this.bitrate == null) {
                        // Masking clears the sign bit before dividing. A raw 2097152 gives 2048
                        // and the label "2048K", while -1 becomes 2147483647 and then 2097151.
                        int k = 0x7FFFFFFF & bitrate;
                        bitrate = k / 1024;
                        String label = bitrate + "K";
                        this.bitrate = new PlaybackBitrateItem(stream.getBitrate(), bitrate, label);
                    }
                }
            }
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public PlaybackFrameRateItem getFrameRate() {
        return this.frameRate;
    }

    public PlaybackBitrateItem getBitrate() {
        return this.bitrate;
    }

    public boolean isModified() {
        return this.modified;
    }
}
