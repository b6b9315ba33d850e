/*
 * A LinearLayout that paints a frame around its own bounds to show one of two flags, replaced or
 * selected. Callers set the flags through setViewReplaced and setViewSelected, and each of these
 * requests a redraw. onDraw reads both flags on every pass and paints a transparent frame when
 * neither is set. Selection changes are also passed to an optional OnViewSelectedListener.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;

public class WindowLinearLayout extends LinearLayout {

    /**
     * Refreshed from the measured size on every draw; if either dimension is zero, no frame is
     * drawn.
     */
    private int measuredWidth;
    private int measuredHeight;
    private boolean selected = false;
    private boolean replaced = false;
    private OnViewSelectedListener viewSelectedListener;

    public WindowLinearLayout(Context context) {
        super(context);
    }

    public WindowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isViewSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        Paint paint = new Paint();
        if (measuredWidth > 0 && measuredHeight > 0) {
            // Both rectangles use a 2-pixel stroke centered on their edges. The outer one, at the
            // bounds, shows about 1 pixel inside the view, and the inner one, inset by 2, covers
            // pixels 1 to 3, so together they paint a solid band about 3 pixels wide.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            // replaced is tested first, so it wins when both flags are set.
            if (replaced) {
                paint.setColor(getResources().getColor(R.color.window_frame_swaped_color));
            } else if (selected) {
                paint.setColor(getResources().getColor(R.color.window_frame_selected_color));
            } else {
                paint.setColor(Color.TRANSPARENT);
            }
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0, 0, measuredWidth, measuredHeight);
            canvas.drawRoundRect(rectF, 0, 0, paint);
            rectF = new RectF(2, 2, measuredWidth - 2, measuredHeight - 2);
            canvas.drawRoundRect(rectF, 0, 0, paint);
        }
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        viewSelectedListener = listener;
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setViewReplaced(boolean replaced) {
        if (this.replaced != replaced) {
            this.replaced = replaced;
            invalidate();
        }
    }

    /**
     * Unlike setViewReplaced, this always notifies the listener and redraws, even when the value
     * is unchanged.
     */
    public void setViewSelected(boolean selected) {
        this.selected = selected;
        if (viewSelectedListener != null) {
            viewSelectedListener.onViewSelected(selected);
        }
        invalidate();
    }

    public interface OnViewSelectedListener {

        void onViewSelected(boolean selected);

    }

}
