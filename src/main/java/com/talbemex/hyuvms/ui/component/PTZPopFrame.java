package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch layer over a window while PTZ is on: a one-finger swipe turns the camera in the swipe's
 * direction (8 directions) until the finger is lifted, a two-finger spread or pinch zooms in or
 * out.
 */
public class PTZPopFrame extends View {

    /**
     * Direction indexes, in the order of the window's arrow images.
     */
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int LEFT_UP = 4;
    public static final int LEFT_DOWN = 5;
    public static final int RIGHT_UP = 6;
    public static final int RIGHT_DOWN = 7;

    private static final int MIN_SPEED = 1;
    private static final int MAX_SPEED = 7;

    private GestureDetector gestureDetector;
    private OnArrowActionListener arrowActionListener;
    private OnZoomActionListener zoomActionListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int direction = -1;
    private int speed = MIN_SPEED;
    private float startSpan = 0;
    private boolean zoomSent = false;

    public PTZPopFrame(Context context) {
        this(context, null);
    }

    public PTZPopFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setOnArrowActionListener(OnArrowActionListener listener) {
        this.arrowActionListener = listener;
    }

    public void setOnZoomActionListener(OnZoomActionListener listener) {
        this.zoomActionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                direction = -1;
                zoomSent = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a zoom; a running turn is stopped.
                stopArrow(false);
                if (event.getPointerCount() == 2) {
                    startSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    int remaining = 1 - event.getActionIndex();
                    downX = event.getX(remaining);
                    downY = event.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    handleZoom(span(event));
                } else if (!zoomSent) {
                    handleArrow(event.getX() - downX, event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stop is sent late, so that a short swipe still moves the camera a little.
                stopArrow(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void handleArrow(float dx, float dy) {
        double distance = Math.hypot(dx, dy);
        if (distance < touchSlop) {
            return;
        }
        int newDirection = toDirection(dx, dy);
        if (newDirection != direction) {
            stopArrow(false);
            direction = newDirection;
            speed = toSpeed(distance, Math.max(getWidth(), getHeight()));
            if (arrowActionListener != null) {
                arrowActionListener.onArrowAction(direction, speed, false, false);
            }
        }
    }

    private void stopArrow(boolean late) {
        if (direction >= 0 && arrowActionListener != null) {
            arrowActionListener.onArrowAction(direction, speed, true, late);
        }
        direction = -1;
    }

    private void handleZoom(float currentSpan) {
        if (zoomSent || startSpan <= 0) {
            return;
        }
        if (Math.abs(currentSpan - startSpan) > touchSlop * 2) {
            zoomSent = true;
            if (zoomActionListener != null) {
                // true: the fingers spread, zoom in; false: they pinch, zoom out.
                zoomActionListener.onZoomAction(currentSpan > startSpan);
            }
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * The direction of a swipe, in sectors of 45 degrees around the axes (y grows downwards).
     */
    static int toDirection(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        int sector = (int) (((angle + 22.5) % 360) / 45);
        switch (sector) {
            case 0:
                return RIGHT;
            case 1:
                return RIGHT_UP;
            case 2:
                return UP;
            case 3:
                return LEFT_UP;
            case 4:
                return LEFT;
            case 5:
                return LEFT_DOWN;
            case 6:
                return DOWN;
            default:
                return RIGHT_DOWN;
        }
    }

    /**
     * Speed 1..7 grows with the swipe length, a swipe of half the frame or more being the fastest.
     */
    static int toSpeed(double distance, int frameSize) {
        if (frameSize <= 0) {
            return MIN_SPEED;
        }
        int value = MIN_SPEED + (int) (distance * 2 * (MAX_SPEED - MIN_SPEED) / frameSize);
        return Math.min(MAX_SPEED, Math.max(MIN_SPEED, value));
    }

    public interface OnArrowActionListener {
        /**
         * @param direction one of UP..RIGHT_DOWN
         * @param speed     1..7
         * @param stop      true to stop the turn
         * @param late      true to send the command after a short delay
         */
        void onArrowAction(int direction, int speed, boolean stop, boolean late);
    }

    public interface OnZoomActionListener {
        void onZoomAction(boolean zoomIn);
    }
}
