/*
 * Sizes a video preview window cell by aspect ratio. When setWindowScale has set a positive ratio,
 * onMeasure fits the largest box of that width-to-height ratio inside the offered size and
 * measures the children to it; with the default 0 the children get the offered size unchanged. The
 * view's own measured dimensions come straight from the incoming spec values.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 视频显示窗口的item layout，用于调整预览窗口
 */
public class WindowItemPlayRowView extends FrameLayout {
    // 原型比
    private float aspectRatio = 0.0f;

    public WindowItemPlayRowView(Context context) {
        super(context);
    }

    public WindowItemPlayRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowItemPlayRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int finalWidth = 0;
        int finalHeight = 0;

        // Example with ratio 16/9 (about 1.778): offered 1080x1920 gives scale 0.5625, below the
        // ratio, so children get 1080x608; offered 1920x800 gives 2.4, so children get 1423x800.
        if (aspectRatio > 0) {
            // A height of 0 with a positive width makes scale infinite, so the else branch gives
            // the children 0x0.
            float scale = (float) width / height;
            if (scale < aspectRatio) {
                finalWidth = width;
                finalHeight = (int) Math.ceil(width / aspectRatio);
            } else {
                finalWidth = (int) Math.ceil(height * aspectRatio);
                finalHeight = height;
            }
            // The parent's measure modes are kept; only the sizes change.
            measureChildren(MeasureSpec.makeMeasureSpec(finalWidth, widthMode),
                    MeasureSpec.makeMeasureSpec(finalHeight, heightMode));
        } else {
            measureChildren(MeasureSpec.makeMeasureSpec(width, widthMode),
                    MeasureSpec.makeMeasureSpec(height, heightMode));
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Width divided by height; it takes effect on the next measure pass, since no new layout is
     * requested here.
     */
    public void setWindowScale(float scale) {
        this.aspectRatio = scale;
    }
}
