/*
 * Draws the adapter's texts as rows of itemHeight around the view's vertical centre, shifted by
 * scrollOffset. A vertical drag goes to scrollBy, which moves currentItem one row for each half
 * row passed and keeps the remainder in scrollOffset; lifting the finger clears the offset. Apart
 * from setAdapter, which quietly returns to item 0, every change of currentItem goes through
 * setCurrentItem, which notifies the changing listeners for drags and programmatic moves alike.
 * Scroll listeners hear only when a drag starts and ends.
 */
package com.talbemex.hyuvms.ui.component.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts turned by a vertical drag: the middle row is the current item. A cyclic wheel
 * goes on from the last item to the first; otherwise it stops at the ends.
 */
public class WheelView extends View {

    /**
     * Sets the default height in rows; onDraw draws one extra row beyond these on each side.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int CURRENT_COLOR = Color.BLACK;
    private static final int OTHER_COLOR = Color.GRAY;

    private WheelAdapter adapter;
    private boolean cyclic = false;
    private int currentItem = 0;
    // Offset of the rows in pixels while dragging or animating.
    private float scrollOffset = 0;
    private float lastY;
    /**
     * True from the first move of a drag until the finger lifts, so scroll listeners hear one
     * start and one finish per drag.
     */
    private boolean scrolling = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height is twice the text size. For example, 18sp at a scaled density of 2 gives 36px
     * text and 72px rows.
     */
    private final int itemHeight;
    private ValueAnimator animator;

    private final List<WheelChangedListener> changingListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is fixed here, so itemHeight cannot follow later changes to the paint.
        itemHeight = (int) (paint.getTextSize() * 2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item; an index out of range wraps on a cyclic wheel and is ignored otherwise.
     * The changing listeners hear only a real change. animated rolls the rows to it.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps into range on both sides. With 10 items, -1 gives ((-1 % 10) + 10) % 10 = 9,
            // and 12 gives 2.
            index = ((index % count) + count) % count;
        }
        // Returning here means listeners never hear a change from an item to itself.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        if (animated) {
            // The rows start one offset away and settle at rest. Moving from item 2 to 3 with 72px
            // rows starts at +72, so the new item is first drawn one row low, where the old item
            // was.
            animateOffset((index - old) * itemHeight);
        }
        notifyChanged(old, index);
        invalidate();
    }

    private void animateOffset(float from) {
        if (animator != null) {
            // Only one animation runs at a time, and a new one starts from the offset given to it.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Iterating over a copy lets a listener add listeners during the callback without breaking
        // the loop.
        for (WheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the view is four text sizes wide. Only an exact height is taken; any
        // other mode gives five rows.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (paint.getTextSize() * 4) : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * VISIBLE_ITEMS;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // and centres the text on the row's middle.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        // half is 3, so seven rows are drawn (i = -3..3). The outer rows are there for when
        // scrollOffset slides them into view.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            paint.setColor(i == 0 ? CURRENT_COLOR : OTHER_COLOR);
            // The current row sits at the centre when scrollOffset is 0, and every row moves with
            // the offset during a drag or animation.
            float y = centerY + i * itemHeight + scrollOffset - textOffset;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
        paint.setColor(OTHER_COLOR);
        // These two lines frame the middle row, half a row above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty wheel pass the touch on to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag once it starts
                    // on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Only the movement since the last event is applied, so lastY must be updated
                // after each move.
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel stops on the item nearest to the middle.
                scrollOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes the later move and up events reach this view.
        return true;
    }

    /**
     * Turns the wheel by dy pixels: each half row passed moves to the next item (a downward drag
     * shows the items before).
     */
    void scrollBy(float dy) {
        scrollOffset += dy;
        // Example with 72px rows: offset 0 and dy = +100 gives 100 > 36, so the wheel steps back
        // one item and adds -72, leaving 28. The loop handles fast drags that pass several rows in
        // one event.
        while (Math.abs(scrollOffset) > itemHeight / 2f) {
            int step = scrollOffset > 0 ? -1 : 1;
            int target = currentItem + step;
            // At the end of a non-cyclic wheel the leftover offset is dropped, so the rows cannot
            // be pulled past the first or last item.
            if (!cyclic && (target < 0 || target >= getItemsCount())) {
                scrollOffset = 0;
                break;
            }
            setCurrentItem(target, false);
            // Moving the offset by one row makes the new current item appear where the rows
            // already were, so the drag looks continuous.
            scrollOffset += step * itemHeight;
        }
        invalidate();
    }
}
