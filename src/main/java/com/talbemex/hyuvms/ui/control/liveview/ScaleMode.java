/*
 * Three aspect-ratio modes, each carrying a width-to-height ratio as a float; DEFAULT holds -1 in
 * place of a ratio.
 */
package com.talbemex.hyuvms.ui.control.liveview;

public enum ScaleMode {
    DEFAULT(-1f),
    FOUR_VS_THREE(4f / 3),
    SIXTEEN_VS_NINE(16f / 9);

    private final float ratio;

    ScaleMode(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
