/*
 * Holds a channel's StreamPara together with the Resolution, FrameRate and Bitrate objects that
 * match its raw index values for the main and sub streams. applyStreamPara stores the parameters
 * and resolves each raw index against the lists in a StreamCapability, resolution first, because
 * frame rate and bitrate are looked up in the resolution just found. The set methods write raw
 * values into the stored StreamPara only and leave the resolved objects untouched until
 * applyStreamPara runs again. Stream index 0x01 picks the main stream in the getters, and any
 * other value picks the sub stream.
 */
package com.talbemex.hyuvms.entity.channel;

import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamPara;

public class StreamSettings {

    /**
     * Stays null until applyStreamPara, so the three setters do nothing before it is called.
     */
    private StreamPara streamPara = null;
    private Resolution mainResolution = null;
    private Resolution subResolution = null;
    private FrameRate mainFrameRate = null;
    private FrameRate subFrameRate = null;
    private Bitrate mainBitrate = null;
    private Bitrate subBitrate = null;
    private boolean configured = false;

    public Resolution getResolution(final int streamIndex){
        // Any index other than 0x01, including 0 or 2, returns the sub-stream value.
        return 0x01 == streamIndex ? mainResolution : subResolution;
    }

    public StreamPara getStreamPara(){
        return this.streamPara;
    }

    public void setResolution(final int streamIndex, final int reso){
        if (null != streamPara){
            streamPara.SetResolution(streamIndex, reso);
        }
    }

    public void applyStreamPara(final StreamPara para, final StreamCapability capability){
        // Each lookup below stops at the first entry whose index equals the raw value, so a
        // duplicated index always resolves to the earlier entry.
        this.streamPara = para;

        // Main-stream lookups run only when the capability reports main support; otherwise the
        // main resolution and frame rate keep whatever earlier calls left in them.
        if (capability.isMainSupported()){//主码流
            final int reso = para.GetResolution(0x01);
            if (null != capability.getSubResolutions()){
                for (final Resolution r : capability.getSubResolutions()){
                    if (r.getIndex() == reso){
                        mainResolution = r;
                        break;
                    }
                }
            }
        }

        // The sub-stream resolution and frame rate are not cleared first, so a raw value with no
        // match keeps the previous result or null.
        final int subReso = para.GetResolution(0x00);
        if (null != capability.getMainResolutions()){
            for (final Resolution r : capability.getMainResolutions()){
                if (r.getIndex() == subReso){
                    subResolution = r;
                    break;
                }
            }
        }

        if (capability.isMainSupported()){//主码流
            final int fps = para.GetFrameRate(0x01);
            // Needs the resolution found above; if it is null or has no frame-rate list, the frame
            // rate is not updated.
            if (null != mainResolution && null != mainResolution.getFrameRates()){
                for (final FrameRate f : mainResolution.getFrameRates()){
                    if (f.getIndex() == fps){
                        mainFrameRate = f;
                        break;
                    }
                }
            }
        }

        final int subFps = para.GetFrameRate(0x00);
        if (null != subResolution && null != subResolution.getFrameRates()){
            for (final FrameRate f : subResolution.getFrameRates()){
                if (f.getIndex() == subFps){
                    subFrameRate = f;
                    break;
                }
            }
        }

        if (capability.isMainSupported()){//主码流
            // Cleared before the search so that a failed match reaches the fallback below instead
            // of keeping a stale bitrate.
            mainBitrate = null;
            final int bitrate = para.GetBitrate(0x01);
            if (null != mainResolution && null != mainResolution.getBitrates()){
                for (final Bitrate b : mainResolution.getBitrates()){
                    if (b.getIndex() == bitrate){
                        mainBitrate = b;
                        break;
                    }
                }
            }

            if (null == mainBitrate){
                // Fallback builds a Bitrate from the raw value: the mask clears the sign bit and
                // the result is whole kilobits, so 2048 gives 2 and "2K", and 0x80000800 also
                // gives 2 and "2K".
                final int kbps = (bitrate & 0x7FFFFFFF) / 1024;
                final String title = kbps + "K";
                mainBitrate = new Bitrate(bitrate, kbps, title);
            }
        }

        // Unlike the main stream, the sub bitrate is resolved whether or not sub support is
        // reported.
        subBitrate = null;
        // This local shadows the field, so the field is reached through this. below.
        final int subBitrate = para.GetBitrate(0x00);
        if (null != subResolution && null != subResolution.getBitrates()) {
            for (final Bitrate b : subResolution.getBitrates()) {
                if (b.getIndex() == subBitrate) {
                    this.subBitrate = b;
                    break;
                }
            }
        }

        // Same fallback as the main stream, so after this call the sub bitrate is never null.
        if (null == this.subBitrate) {
            final int kbps = (subBitrate & 0x7FFFFFFF) / 1024;
            final String title = kbps + "K";
            this.subBitrate = new Bitrate(subBitrate, kbps, title);
        }
    }

    public void setConfigured(final boolean configured){
        this.configured = configured;
    }

    public FrameRate getFrameRate(final int streamIndex){
        return 0x01 == streamIndex ? mainFrameRate : subFrameRate;
    }

    public void setFrameRate(final int streamIndex, final int fps){
        if (null != streamPara){
            // Changes only the StreamPara; getFrameRate keeps returning the previously resolved
            // object until applyStreamPara is run again.
            streamPara.SetFrameRate(streamIndex, fps);
        }
    }

    public boolean isConfigured(){
        return configured;
    }

    public Bitrate getBitrate(final int streamIndex){
        return 0x01 == streamIndex ? mainBitrate : subBitrate;
    }

    public void setBitrate(final int streamIndex, final int bitrate){
        if (null != streamPara){
            streamPara.SetBitrate(streamIndex, bitrate);
        }
    }
}
