// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not on Maven Central): a pull-to-refresh ViewGroup with a header child (the triggers) over a target child.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    /** how much of the finger's way the header follows */
    private static final float DRAG_RATE = 0.5f;

    private OnRefreshListener listener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** true shows the header and calls the listener; false ends the refresh and hides the header. */
    public void setRefreshing(boolean refresh) {
        if (refresh == refreshing || (refresh && !refreshEnabled)) {
            return;
        }
        refreshing = refresh;
        View header = header();
        if (refresh) {
            if (header instanceof SwipeTrigger) {
                ((SwipeTrigger) header).onPrepare();
            }
            // The offset jumps straight to the header's height, followed by a relayout; the real
            // SwipeToLoadLayout animates this scroll.
            moveTo(header == null ? 0 : header.getMeasuredHeight(), true);
            if (header instanceof SwipeTrigger) {
                ((SwipeTrigger) header).onRelease();
            }
            if (header instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) header).onRefresh();
            }
            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            if (header instanceof SwipeTrigger) {
                ((SwipeTrigger) header).onComplete();
            }
            moveTo(0, true);
            if (header instanceof SwipeTrigger) {
                ((SwipeTrigger) header).onReset();
            }
        }
    }

    /** the child that takes the triggers, if any */
    private View header() {
        // The header is the first child that implements a trigger interface, and the target is the
        // first other child. The real SwipeToLoadLayout finds them by the ids swipe_refresh_header
        // and swipe_target and also handles a load-more footer, which this stub lacks.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeTrigger || getChildAt(i) instanceof SwipeRefreshTrigger) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private View target() {
        View header = header();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveTo(int y, boolean automatic) {
        offset = Math.max(0, y);
        View header = header();
        if (header instanceof SwipeTrigger) {
            ((SwipeTrigger) header).onMove(offset, !refreshing && !dragging, automatic);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header()) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = header();
        View target = target();
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), header.getMeasuredWidth(), offset);
        }
        if (target != null) {
            target.layout(0, offset, target.getMeasuredWidth(), offset + target.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        if (!refreshEnabled || refreshing || (target != null && target.canScrollVertically(-1))) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing) {
            return false;
        }
        View header = header();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    if (header instanceof SwipeTrigger) {
                        ((SwipeTrigger) header).onPrepare();
                    }
                }
                moveTo((int) ((ev.getY() - downY) * DRAG_RATE), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = dragging && header != null && offset > header.getMeasuredHeight();
                dragging = false;
                if (far) {
                    setRefreshing(true);
                } else {
                    moveTo(0, false);
                    if (header instanceof SwipeTrigger) {
                        ((SwipeTrigger) header).onReset();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
