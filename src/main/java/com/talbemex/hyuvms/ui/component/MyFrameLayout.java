/*
 * Passes each size change of the layout to one optional listener, after the frame has handled the
 * change itself.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that tells a listener when its size changes (rotation, split screen).
 */
public class MyFrameLayout extends FrameLayout {

    private OnSizeChangedListener sizeChangedListener;

    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null stops the calls.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        /**
         * oldw and oldh are 0 on the first layout, when the view had no size yet.
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
