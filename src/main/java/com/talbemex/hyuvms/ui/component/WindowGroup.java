package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.talbemex.hyuvms.R;

/**
 * The play windows of the live view and of playback, as screens (pages) of windowMode x windowMode
 * windows side by side. The owner sets the window size and each window's rect (computeRect) and
 * the screen count; the group lays the windows out, scrolls between the screens, and turns the
 * touches into window events:
 * a tap selects a window, a double tap toggles one window / the grid, a long press selects a
 * window and starts dragging it over the others until the finger is lifted, and a horizontal
 * swipe changes the screen.
 */
public class WindowGroup extends ViewGroup {

    /**
     * Windows of the live view (it plays 32 channels at most).
     */
    public static final int MAX_WINDOW_COUNT = 32;
    /**
     * Windows of a group that does not scroll: one 2 x 2 screen (playback plays 4 channels).
     */
    public static final int SINGLE_SCREEN_WINDOW_COUNT = 4;

    private int windowMode = 2;
    private int lastWindowMode = 2;
    private int screenCount = 1;
    private int currentPage = 0;
    private int liveWindowWidth = 0;
    private int liveWindowHeight = 0;
    private boolean touchEnable = true;
    private boolean allowScroll = true;

    private OnPageChangeListener pageChangeListener;
    private OnWindowLongClickListener windowLongClickListener;
    private OnCurrentSelectedWindowListener currentSelectedWindowListener;

    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping = false;
    private PlayItemContainer dragWindow = null;

    public WindowGroup(Context context) {
        this(context, null);
    }

    public WindowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                PlayItemContainer window = findWindowAt(e.getX(), e.getY());
                if (window != null) {
                    selectWindow(window);
                    if (currentSelectedWindowListener != null) {
                        currentSelectedWindowListener.onCurrentSelectedWindow();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PlayItemContainer window = findWindowAt(e.getX(), e.getY());
                if (window != null) {
                    selectWindow(window);
                    if (windowLongClickListener != null) {
                        windowLongClickListener.onWindowModeChanged(indexOfChild(window), window, windowMode, -1);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (swiping) {
                    return;
                }
                PlayItemContainer window = findWindowAt(e.getX(), e.getY());
                if (window != null) {
                    selectWindow(window);
                    dragWindow = window;
                    window.bringToFront();
                    if (windowLongClickListener != null) {
                        windowLongClickListener.onWindowSelected(window);
                    }
                }
            }
        });
        for (int i = 0; i < MAX_WINDOW_COUNT; i++) {
            addView(LayoutInflater.from(context).inflate(R.layout.play_window_item, this, false));
        }
    }

    // ---------------------------------------------------------------- layout

    /**
     * The rect of the window at a column and row of a screen; the screens lie side by side.
     */
    public Margins computeRect(int screen, int column, int row) {
        int left = screen * getPageWidth() + column * liveWindowWidth;
        int top = row * liveWindowHeight;
        return new Margins(left, top, left + liveWindowWidth, top + liveWindowHeight);
    }

    private int getPageWidth() {
        return windowMode * liveWindowWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSpec = MeasureSpec.makeMeasureSpec(liveWindowWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(liveWindowHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : windowMode * liveWindowHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child instanceof PlayItemContainer) {
                Margins rect = ((PlayItemContainer) child).getCGRect();
                child.layout(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
            }
        }
        if (!swiping) {
            scrollTo(currentPage * getPageWidth(), 0);
        }
    }

    /**
     * Height of a window, which the surfaces use to place their overlays.
     */
    public int getFirstHeight() {
        return liveWindowHeight;
    }

    // ---------------------------------------------------------------- touches

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnable) {
            return super.dispatchTouchEvent(ev);
        }
        // The group watches every touch (taps on the windows' buttons select the window too).
        gestureDetector.onTouchEvent(ev);
        if (dragWindow != null) {
            onDragEvent(ev);
            return true;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (allowScroll && screenCount > 1 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && allowScroll && screenCount > 1 && Math.abs(ev.getX() - downX) > touchSlop) {
                    swiping = true;
                }
                if (swiping) {
                    int maxScroll = (screenCount - 1) * getPageWidth();
                    int x = (int) (currentPage * getPageWidth() - (ev.getX() - downX));
                    scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    changePage(pageAfterSwipe(currentPage, ev.getX() - downX, getPageWidth(), screenCount));
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The screen shown after a swipe of dx pixels: a swipe over a quarter of a screen goes one
     * screen on, to the left (dx < 0) the next one, within 0..screenCount-1.
     */
    static int pageAfterSwipe(int page, float dx, int pageWidth, int screenCount) {
        int target = page;
        if (dx < -pageWidth / 4f) {
            target = page + 1;
        } else if (dx > pageWidth / 4f) {
            target = page - 1;
        }
        return Math.max(0, Math.min(screenCount - 1, target));
    }

    private void changePage(int page) {
        int oldPage = currentPage;
        setCurrentPage(page);
        if (page != oldPage && pageChangeListener != null) {
            pageChangeListener.onPageChange(page, oldPage);
        }
    }

    private void onDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragWindow.setTranslationX(ev.getX() - downX);
                dragWindow.setTranslationY(ev.getY() - downY);
                if (windowLongClickListener != null) {
                    windowLongClickListener.onWindowDrag(dragWindow, findWindowAt(ev.getX(), ev.getY(), dragWindow));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                PlayItemContainer window = dragWindow;
                dragWindow = null;
                // The listener deletes or swaps the window, then the windows are laid out again.
                if (windowLongClickListener != null) {
                    windowLongClickListener.onWindowLongClick();
                }
                window.setTranslationX(0);
                window.setTranslationY(0);
                requestLayout();
                break;
            default:
                break;
        }
    }

    private PlayItemContainer findWindowAt(float x, float y) {
        return findWindowAt(x, y, null);
    }

    /**
     * The shown window under a point of the group (its current screen), other than skip.
     */
    private PlayItemContainer findWindowAt(float x, float y, View skip) {
        int gx = (int) x + getScrollX();
        int gy = (int) y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != skip && child instanceof PlayItemContainer && child.getVisibility() == VISIBLE) {
                Margins rect = ((PlayItemContainer) child).getCGRect();
                if (gx >= rect.getLeft() && gx < rect.getRight() && gy >= rect.getTop() && gy < rect.getBottom()) {
                    return (PlayItemContainer) child;
                }
            }
        }
        return null;
    }

    /**
     * Selects the window and unselects the others (their items hear it from their layouts).
     */
    private void selectWindow(PlayItemContainer window) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PlayItemContainer && child != window) {
                WindowLinearLayout layout = ((PlayItemContainer) child).getWindowLayout();
                if (layout != null && layout.isViewSelected()) {
                    layout.setViewSelected(false);
                }
            }
        }
        if (window.getWindowLayout() != null) {
            window.getWindowLayout().setViewSelected(true);
        }
    }

    // ---------------------------------------------------------------- modes and pages

    public int getWindowMode() {
        return windowMode;
    }

    /**
     * Windows per row and column of a screen (1 to 4). The owner lays the windows out again.
     */
    public void setWindowMode(int windowMode) {
        if (windowMode > 0) {
            this.windowMode = windowMode;
        }
    }

    public int getLastWindowMode() {
        return lastWindowMode;
    }

    public void setLastWindowMode(int lastWindowMode) {
        this.lastWindowMode = lastWindowMode;
    }

    /**
     * Asks the owner to show the given mode, the way a double tap on the selected window asks for
     * a toggle.
     */
    public void changeWindowMode(int windowMode) {
        PlayItemContainer selected = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PlayItemContainer && ((PlayItemContainer) child).getWindowLayout() != null
                    && ((PlayItemContainer) child).getWindowLayout().isViewSelected()) {
                selected = (PlayItemContainer) child;
                break;
            }
        }
        if (windowLongClickListener != null) {
            windowLongClickListener.onWindowModeChanged(indexOfChild(selected), selected, this.windowMode, windowMode);
        }
    }

    public int getScreenCount() {
        return screenCount;
    }

    public void setScreenCount(int screenCount) {
        this.screenCount = Math.max(1, screenCount);
        if (currentPage >= this.screenCount) {
            setCurrentPage(this.screenCount - 1);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        currentPage = Math.max(0, page);
        scrollTo(currentPage * getPageWidth(), 0);
    }

    public void setLiveWindowWidth(int width) {
        this.liveWindowWidth = width;
    }

    public void setLiveWindowHeight(int height) {
        this.liveWindowHeight = height;
    }

    public void setIsTouchEnable(boolean enable) {
        this.touchEnable = enable;
        if (!enable && dragWindow != null) {
            dragWindow.setTranslationX(0);
            dragWindow.setTranslationY(0);
            dragWindow = null;
        }
    }

    /**
     * A group that does not scroll shows one screen, so it keeps the windows of one 2 x 2 screen.
     */
    public void setAllowScorll(boolean allow) {
        this.allowScroll = allow;
        if (!allow && getChildCount() > SINGLE_SCREEN_WINDOW_COUNT) {
            removeViews(SINGLE_SCREEN_WINDOW_COUNT, getChildCount() - SINGLE_SCREEN_WINDOW_COUNT);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnWindowLongClickListener(OnWindowLongClickListener listener) {
        this.windowLongClickListener = listener;
    }

    public void setOnCurrentSelectedWindowListener(OnCurrentSelectedWindowListener listener) {
        this.currentSelectedWindowListener = listener;
    }

    public interface OnPageChangeListener {
        /**
         * @param page    the screen now shown
         * @param oldPage the screen shown before
         */
        void onPageChange(int page, int oldPage);
    }

    public interface OnWindowLongClickListener {
        /**
         * The finger that dragged a window was lifted: the window is removed or swapped.
         */
        void onWindowLongClick();

        /**
         * A double tap (newMode -1: toggle one window / the grid) or changeWindowMode(newMode).
         */
        void onWindowModeChanged(int index, PlayItemContainer window, int windowMode, int newMode);

        /**
         * A long press selected the window; dragging it starts.
         */
        void onWindowSelected(PlayItemContainer window);

        /**
         * The dragged window moved over target (null when over no window).
         */
        void onWindowDrag(PlayItemContainer dragged, PlayItemContainer target);
    }

    public interface OnCurrentSelectedWindowListener {
        void onCurrentSelectedWindow();
    }
}
