/*
 * Holds eight float image-adjustment settings, which PreviewManager.applyOptions passes through
 * PreviewPlayer.applyParams to the head session for a view. A new instance starts with the values
 * in the field initializers, and each setter changes only its own field.
 */
package com.talbemex.hyuvms.business.preview3;

/**
 * No setter checks its argument, so any float, including negative values or NaN, is stored and
 * passed on unchanged. Instances are mutable, so one reused across calls carries every change made
 * to it.
 */
public class PreviewParams {
    private float brightness = 0.0f;
    private float hue = 0.0f;
    private float contrast = 1.0f;
    private float saturation = 1.0f;
    private float sharpness = 0.0f;
    private float noiseThreshold = 0.005f;
    private float smoothing = 0.6f;
    private float gain = 0.5f;

    public float getBrightness() {
        return this.brightness;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return this.hue;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return this.contrast;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getSaturation() {
        return this.saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSharpness() {
        return this.sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public float getNoiseThreshold() {
        return this.noiseThreshold;
    }

    public void setNoiseThreshold(float noiseThreshold) {
        this.noiseThreshold = noiseThreshold;
    }

    public float getSmoothing() {
        return this.smoothing;
    }

    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
    }

    public float getGain() {
        return this.gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }
}
