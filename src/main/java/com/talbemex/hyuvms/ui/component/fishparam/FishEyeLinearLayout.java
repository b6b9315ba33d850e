package com.talbemex.hyuvms.ui.component.fishparam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.business.preview3.PreviewParams;

/**
 * Background of a play window. While the fisheye view is open, a one-finger drag moves the
 * view point of the fisheye picture and a two-finger pinch zooms it; each change is handed to the
 * listeners with the whole parameter set.
 * The values follow the order of the player's fisheye parameters: the sixth one (noise threshold)
 * carries the zoom, the seventh and eighth (smoothing, gain) the view point, each in 0..1.
 */
public class FishEyeLinearLayout extends LinearLayout {

    private static final float MIN_ZOOM = 0.005f;
    private static final float MAX_ZOOM = 1f;

    private final PreviewParams params = new PreviewParams();
    private boolean fishEyeOpen = false;
    // Mount mode of the camera: 0 ceiling, 1 wall, 2 floor.
    private int fishEyeMode = 0;
    private GestureDetector gestureDetector;
    private ArrowActionListener arrowActionListener;
    private ZoomActionListener zoomActionListener;

    private float lastX;
    private float lastY;
    private float lastSpan;

    public FishEyeLinearLayout(Context context) {
        super(context);
    }

    public FishEyeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFishEyeOpen(boolean open) {
        this.fishEyeOpen = open;
    }

    public void setFishEyeMode(int mode) {
        this.fishEyeMode = mode;
    }

    public int getFishEyeMode() {
        return fishEyeMode;
    }

    public PreviewParams getParams() {
        return params;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setOnFishEyeArrowActionListener(ArrowActionListener listener) {
        this.arrowActionListener = listener;
    }

    public void setOnFishEyeZoomActionListener(ZoomActionListener listener) {
        this.zoomActionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closed, the window group handles the touches.
        if (!fishEyeOpen) {
            return super.onTouchEvent(event);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen continues the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float currentSpan = span(event);
                    if (lastSpan > 0 && getWidth() > 0) {
                        zoomBy((currentSpan - lastSpan) / getWidth());
                    }
                    lastSpan = currentSpan;
                } else if (getWidth() > 0 && getHeight() > 0) {
                    moveBy((event.getX() - lastX) / getWidth(), (event.getY() - lastY) / getHeight());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the view point by the fractions of the window the finger moved, staying in 0..1.
     */
    void moveBy(float dx, float dy) {
        params.setSmoothing(clamp(params.getSmoothing() + dx, 0f, 1f));
        params.setGain(clamp(params.getGain() + dy, 0f, 1f));
        if (arrowActionListener != null) {
            arrowActionListener.onArrowAction(params);
        }
    }

    /**
     * Zooms in (delta > 0) or out by the fraction of the window the fingers spread or pinched.
     */
    void zoomBy(float delta) {
        params.setNoiseThreshold(clamp(params.getNoiseThreshold() + delta, MIN_ZOOM, MAX_ZOOM));
        if (zoomActionListener != null) {
            zoomActionListener.onZoomAction(params);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public interface ArrowActionListener {
        void onArrowAction(PreviewParams params);
    }

    public interface ZoomActionListener {
        void onZoomAction(PreviewParams params);
    }
}
