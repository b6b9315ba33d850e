/*
 * Shows one tab as an image that swaps between a normal and a selected image resource, and draws a
 * horizontal line along its bottom edge while selected if no background drawable is set. The
 * owning group assigns the resource ids and index, then toggles selection through setSelected,
 * while onSizeChanged records the size that onDraw uses to place the line.
 */
package com.talbemex.hyuvms.ui.component.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.talbemex.hyuvms.R;

public class TabImageView extends ImageView {

    // Color of the bottom line
    private int lineColor = 0xCC2D32;

    // Stroke width of the bottom line
    private int lineWidth = 4;

    /**
     * These ids are read only when setSelected runs, so they must be set before toggling selection
     * for the shown image to change.
     */
    private int normalBgRes;
    private int selectedBgRes;

    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    private boolean selected;

    private int index;

    public TabImageView(Context context) {
        this(context, null);
    }

    public TabImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // Replaces the field's initial colour during construction, before any draw can use it.
        lineColor = getResources().getColor(R.color.main_red_color);

        // 5dp converted to pixels for the screen density, e.g. 10px at density 2, applied on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line is drawn only when there is no background, so with a background the selected
        // state shows through the image alone.
        if (getBackground() == null) {
            paint.setColor(lineColor);
            paint.setStrokeWidth(lineWidth);

            if (selected) {
                // Integer halving puts the stroke centre at viewHeight - 2, e.g. height 48 gives y
                // 46 covering 44 to 48, so the whole 4px stroke stays inside the bottom edge.
                canvas.drawLine(0, viewHeight - lineWidth / 2, viewWidth, viewHeight - lineWidth / 2, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNormalBgRes(int normalBgRes) {
        this.normalBgRes = normalBgRes;
    }

    /**
     * Stores the flag that onDraw reads and swaps the image to the matching resource id.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if (selected) {
            setImageResource(selectedBgRes);
        } else {
            setImageResource(normalBgRes);
        }
    }

    public void setSelectedBgRes(int selectedBgRes) {
        this.selectedBgRes = selectedBgRes;
    }
}
