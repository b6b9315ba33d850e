/*
 * A SurfaceView that lets the user pan and pinch-zoom a viewport over its own bounds, and draws
 * thermal overlays and temperature popups over the video frames. onTouchEvent records the raw
 * touch point, then tries handleTap (double-tap toggles 1x and 8x) and otherwise
 * handleTouchGesture (drag and pinch). Both move viewRect inside baseRect and report it through
 * OnZoomListener. updateData swaps the detection and region lists under dataLock and posts a
 * redraw, and onDraw draws from copies taken under the same lock. showTemperaturePopup hit-tests
 * the last touch against the regions, using the scale factors, play type and window mode set
 * through the setters.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.preview3.Region;
import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.hik.mobileutility.Point;

import hik.pm.player.session.model.FireDetection;
import hik.pm.player.session.model.HeatRegion;

import java.util.ArrayList;
import java.util.List;

public class CustomSurfaceView extends SurfaceView {

    /**
     * Screen position of the active pointer at the last drag step; panBy moves the viewport by the
     * difference from the new position, and isTransformed counts any non-zero value as a change.
     */
    private float lastTouchY = 0;      // 滑动时上次触摸点
    private float lastTouchX = 0;
    /**
     * Where the zoom focus sits inside viewRect, as a fraction of its width and height. applyZoom
     * splits the size growth by these fractions, so 1.0 keeps the right and bottom edges in place
     * and 0.5 grows the rectangle evenly around its centre.
     */
    private float pivotScaleX = 1.0f;      // 缩放中心点x比例
    private float pivotScaleY = 1.0f;      // 缩放中心点y比例
    private float lastPinchDistance = 0;   // 缩放时的手指距离
    /**
     * Kept between 1 and 8 by the pinch code; a double tap jumps straight to 1 or 8.
     */
    private float zoomScale = 1.0f;        // 当前缩放比例
    private GestureMode gestureMode = GestureMode.NONE;
    /**
     * Id, not index, of the pointer that drives dragging; it survives index changes when other
     * fingers go down or up.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * baseRect follows every layout pass. viewRect is the zoomed rectangle in the same
     * coordinates; after clampViewRect it is never smaller than baseRect in any direction.
     */
    private final Region baseRect = new Region();       // 控件尺寸
    private final Region viewRect = new Region();  // 可操作的尺寸
    private OnZoomListener zoomListener = null;

    /**
     * True when the next short tap is a first tap; false during the 300 ms window in which a
     * second tap counts as a double tap.
     */
    private boolean tapReady = true;   // 双击
    private float touchStartX;
    private float touchStartY;
    private GestureDetector gestureDetector;

    private BasePlayer.ResultListener currentFrame = null;
    /**
     * Multipliers from detection coordinates to view pixels, used by drawing and hit-testing;
     * showPopup also treats scaleX as a right limit and scaleY / 2 as the vertical midpoint.
     */
    private float scaleX;
    private float scaleY;
    private int pointMaxTemp;
    /**
     * Written by updateData and clearData and read by onDraw and showTemperaturePopup, always
     * while holding dataLock.
     */
    private List<HeatRegion> regionList = new ArrayList<>();
    private List<FireDetection> pointList = new ArrayList<>();
    /**
     * Scratch values overwritten for each item drawn or shown, so they only hold the last item's
     * data.
     */
    private int objectId = 0;
    private float objectTemp = 0;
    private int objectColorMode = 0;
    private int objectType = 0;
    private float labelX = 0;
    private float labelY = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN or of setClickPoint; zero means no touch,
     * which showTemperaturePopup refuses.
     */
    private float downX;
    private float downY;
    private float pointX = 0;
    private float pointY = 0;
    private float pointWidth = 0;
    private float pointHeight = 0;
    /**
     * 0, 1 and 2 pick the Celsius, Fahrenheit and Kelvin suffix in onDraw.
     */
    private int tempUnit = 0;
    /**
     * When this is 1, every hit test recomputes offsetY from the orientation before comparing.
     */
    private int playType;
    private int playHeight;
    private Point[] objectPoints = null;
    private float regionMaxTemp = 0;
    private float regionMinTemp = 0;
    private float regionAvgTemp = 0;
    private float regionTempDiff = 0;
    private float presentTemp = 0;
    private View popupView;
    private TextView popupText;
    private PopupWindow popupWindow;
    private String idLabel = "";
    private String tempLabel = "";
    private final Object dataLock = new Object();
    /**
     * The frame rate picks how many empty updates updateData tolerates; idleFrames counts
     * consecutive empty updates.
     */
    private int frameRate = 0;
    private int idleFrames = 0;
    /**
     * Runs hidePopupTask on the thread that created the view.
     */
    Handler handler = new Handler();
    /**
     * Subtracted from downY so raw screen Y can be compared with view coordinates; set by
     * setHeight, or by the hit tests when playType is 1.
     */
    private int offsetY;
    /**
     * Values 1 to 4 pick text sizes in onDraw; popups are only offered when this is 1.
     */
    private int windowMode;


    /**
     * Every constructor ends in init so the popup layout is inflated before any popup is shown.
     */
    public CustomSurfaceView(Context context) {
        super(context);
        init();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Receives the view's own baseRect and viewRect objects after each pan or zoom, so a listener
     * sees their live state rather than copies.
     */
    public interface OnZoomListener{
        void onZoomChanged(Region oRect, Region nRect);
    }


    // 缩放和拖动触摸事件
    private void handleTouchGesture(MotionEvent event) {
        float curScale;
        // ACTION_DOWN starts a drag with the first pointer. A second finger switches to scaling,
        // and lifting one finger of several returns to dragging with the remaining one.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 单点初始按下事件
                gestureMode = GestureMode.ZOOM_DRAG;
                if (event.getPointerCount() >= 1) {
                    activePointerId = event.getPointerId(0);
                    if (activePointerId >= 0) {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: // 单点移动事件
                if (GestureMode.ZOOM_DRAG == gestureMode) { // 单点拖动
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex >= 0) {
                        float posX = event.getX(pointerIndex);
                        float posY = event.getY(pointerIndex);
                        panBy(lastTouchX, lastTouchY, posX, posY);
                        lastTouchX = posX;
                        lastTouchY = posY;
                    }
                } else if (GestureMode.ZOOM_SCALE == gestureMode) { // 缩放
                    if (event.getPointerCount() == 2) {
                        float newPinchDistance = pinchDistance(event);
                        // The scale follows the change in finger spread at 0.003 per pixel:
                        // spreading 100 px further at 2.0 gives 2.3, and the result is then
                        // clamped to 1..8.
                        curScale = zoomScale + (newPinchDistance - lastPinchDistance) * 0.003f;
                        lastPinchDistance = newPinchDistance;
                        curScale = curScale < 1.0f ? 1.0f : curScale;
                        curScale = curScale > 8.0f ? 8.0f : curScale;
                        applyZoom(curScale);
                        // The pivot is recomputed after zooming so the next step grows around the
                        // fingers' current midpoint in the new viewRect.
                        updatePinchPivot(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 多点初始按下事件
                // The starting spread is stored here so the first ACTION_MOVE compares against it
                // instead of an old value, which would make the zoom jump.
                lastPinchDistance = pinchDistance(event);
                gestureMode = GestureMode.ZOOM_SCALE;
                updatePinchPivot(event);
                break;
            case MotionEvent.ACTION_POINTER_UP: // 多点抬起事件
                // Hands dragging to a remaining finger and resets lastTouch to that finger, so the
                // next move does not jump by the gap between the two fingers.
                handlePointerUp(event);
                gestureMode = GestureMode.ZOOM_DRAG;
                break;
            default:
                break;
        }
    }

    /**
     * NONE is only the initial state; once touched, the mode is always one of the other two.
     */
    private enum GestureMode {
        NONE,
        ZOOM_DRAG,
        ZOOM_SCALE
    }

    public void init() {
        inflatePopup();
    }

    private void inflatePopup() {
        // Inflated without a parent; popupText is the TextView that showTemperaturePopup fills.
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.temperature_popuplayout, null);
        popupText = (TextView) popupView.findViewById(R.id.pop_curr);
    }

    private void handlePointerUp(MotionEvent event) {
        // Extracts which pointer index went up from the packed action value.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        // Takes index 1 when index 0 lifts and index 0 otherwise, so the drag continues from one
        // of the first two pointers.
        int newPointerIndex = pointerIndex == 0 ? 1 : 0;            // 获取另一个未抬起点索引
        lastTouchX = event.getX(newPointerIndex);
        lastTouchY = event.getY(newPointerIndex);
        if (pointerId == activePointerId) {
            activePointerId = event.getPointerId(newPointerIndex);  // 标记新的激活点
        }
    }

    /**
     * Returns 0 with fewer than two pointers. Otherwise it returns the straight-line distance
     * between the first two, for example 50 for points (0,0) and (30,40).
     */
    private float pinchDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The new size comes from baseRect times the scale, and the growth is split by the pivot. For
     * example, base width 1000, view left 0, scale 2 and pivot 0.5 give width 2000 and left -500.
     */
    private void applyZoom(float scale) {
        float nWidth = baseRect.getWidth() * scale;
        float nHeight = baseRect.getHeight() * scale;
        float nLeft = viewRect.getLeft() - pivotScaleX * (nWidth - viewRect.getWidth());
        float nTop = viewRect.getTop() - pivotScaleY * (nHeight - viewRect.getHeight());
        viewRect.set(nLeft, nTop, nLeft + nWidth, nTop + nHeight);
        clampViewRect(baseRect, viewRect);
        // zoomScale is only stored while a listener is set; without one, viewRect still changes
        // but the stored scale keeps its old value.
        if (zoomListener != null) {
            zoomScale = scale;
            zoomListener.onZoomChanged(baseRect, viewRect);
        }
    }

    /**
     * Moves the whole viewport by the finger's movement since the last event, keeping its size,
     * then pulls it back so it still covers the view.
     */
    private void panBy(float oX, float oY, float nX, float nY) {
        float cX = nX - oX;
        float cY = nY - oY;
        float nLeft = viewRect.getLeft() + cX;
        float nTop = viewRect.getTop() + cY;
        float nRight = viewRect.getRight() + cX;
        float nBottom = viewRect.getBottom() + cY;
        viewRect.set(nLeft, nTop, nRight, nBottom);
        clampViewRect(baseRect, viewRect);
        if (zoomListener != null) {
            zoomListener.onZoomChanged(baseRect, viewRect);
        }
    }

    private void updatePinchPivot(MotionEvent event) {
        // These are the sums of the two x and y values; halving them below gives the midpoint. For
        // example, a midpoint x of 300 with view left -500 and width 2000 gives a pivot of 0.4.
        float focusX = event.getX(0) + event.getX(1);
        float focusY = event.getY(0) + event.getY(1);
        pivotScaleX = Math.abs(focusX / 2 - viewRect.getLeft()) / viewRect.getWidth();
        pivotScaleY = Math.abs(focusY / 2 - viewRect.getTop()) / viewRect.getHeight();
    }

    /**
     * Uses the first pointer as the pivot so a double-tap zoom grows around the tapped spot.
     */
    private void updateDragPivot(MotionEvent event) {
        pivotScaleX = Math.abs(event.getX(0) - viewRect.getLeft()) / viewRect.getWidth();
        pivotScaleY = Math.abs(event.getY(0) - viewRect.getTop()) / viewRect.getHeight();
    }

    /**
     * Keeps vRect covering bRect without resizing it: the left and top edges may not pass inside
     * the base, then the right and bottom edges may not either. For example, base 0..1000 and view
     * -1500..500 become -1000..1000.
     */
    private void clampViewRect(Region bRect, Region vRect) {
        float baseL = bRect.getLeft();
        float baseT = bRect.getTop();
        float baseR = bRect.getRight();
        float baseB = bRect.getBottom();

        float oL = vRect.getLeft();
        float oT = vRect.getTop();
        float oR = vRect.getRight();
        float oB = vRect.getBottom();
        float oW = vRect.getWidth();
        float oH = vRect.getHeight();

        float nL = (oL > baseL ? baseL : oL);
        float nR = nL + oW;
        float nT = (oT > baseT ? baseT : oT);
        float nB = nT + oH;

        if (nR < baseR) {
            nR = baseR;
            nL = nR - oW;
        }
        if (nB < baseB) {
            nB = baseB;
            nT = nB - oH;
        }
        Log.i("move", "scale 1 move:  newL: " + nL + " newT: " + nT + " newR: " + nR + " newB: " + nB);
        // Writes the result back into vRect itself, which is the object the callers then report.
        vRect.set(nL, nT, nR, nB);
    }

    /**
     * Lets a caller override the touch point used for popup hit-testing and placement.
     */
    public void setClickPoint(float x, float y) {
        downX = x;
        downY = y;
        Log.d("CustomSurfaceView", "setClickPoint mDownX=" + downX + "mDownY" + downY);
    }

    /**
     * Both lists must be non-null, since size or addAll is called on each. Non-empty data replaces
     * the stored lists; empty data counts idle frames and clears the overlays after more than 60
     * at above 30 fps, or more than 30 otherwise.
     */
    public void updateData(final List<FireDetection> fireDetectionList, final List<HeatRegion> objectList) {

        if (fireDetectionList.size() != 0 || objectList.size() != 0) {
            idleFrames = 0;
            // The lists are refilled in place while holding the lock, so onDraw never copies a
            // half-filled list.
            synchronized (dataLock) {
                pointList.clear();
                pointList.addAll(fireDetectionList);
                regionList.clear();
                regionList.addAll(objectList);
            }

            // Queues the redraw through the view's message queue rather than drawing here.
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();

                }
            });
        } else {
            // idleFrames is not reset after clearing, so each later empty update clears and
            // redraws again until data arrives.
            if (frameRate > 30) {
                if (idleFrames > 60) {
                    clearData();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                } else {
                    idleFrames += 1;
                }
            } else {
                if (idleFrames > 30) {
                    clearData();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                } else {
                    idleFrames += 1;
                }
            }
        }
    }

    /**
     * Returns true only when a popup was shown. That needs full screen, window mode 1, a recorded
     * touch and a hit; point regions are tried before rectangles, and rectangles before polygons.
     */
    public boolean showTemperaturePopup(boolean isFullScreen) {
        if (isFullScreen) {
            if (windowMode == 1 && downX > 0 && downY > 0) {
                List<HeatRegion> pointList = new ArrayList<>();
                List<HeatRegion> squareList = new ArrayList<>();
                List<HeatRegion> polygonList = new ArrayList<>();
                List<HeatRegion> regions;
                // A copy is taken under the lock so the loops below work on a stable list while
                // updateData may refill the field.
                synchronized (dataLock) {
                    regions = new ArrayList<>(regionList);
                }
                for (HeatRegion myObject : regions) {
                    // Region types 1, 2 and 3 are sorted into polygons, rectangles and points;
                    // other types are never hit-tested.
                    switch (myObject.getRegionType()) {
                        case 1:
                            polygonList.add(myObject);
                            break;
                        case 2:
                            squareList.add(myObject);
                            break;
                        case 3:
                            pointList.add(myObject);
                            break;
                    }
                }

                HeatRegion pointRegion = findPointAt(pointList);
                if ((pointRegion != null)) {
                    // Rounds to one decimal, for example 36.57 becomes Math.round(365.7) = 366,
                    // and then 36.6; the popup text always uses the Celsius sign.
                    presentTemp = Math.round(pointRegion.getHighestTmp() * 10) / 10f;

                    String p1 = " " + getContext().getString(R.string.kPresentTmperature) + ": ";
                    popupText.setText(p1 + presentTemp + "℃ ");
                    // The argument selects the vertical offset in showPopup to match the number of
                    // text lines.
                    showPopup(1); //代表点温popup
                } else {
                    HeatRegion squareRegion = findRegionAt(squareList);
                    if (squareRegion != null) {
                        regionAvgTemp = Math.round(squareRegion.getAverageTmp() * 10) / 10f;
                        regionMaxTemp = Math.round(squareRegion.getHighestTmp() * 10) / 10f;
                        regionMinTemp = Math.round(squareRegion.getLowestTmp() * 10) / 10f;

                        String p1 = " " + getContext().getString(R.string.kAverageTmperature) + ": ";
                        String p2 = " " + getContext().getString(R.string.kHighestTmperature) + ": ";
                        String p3 = " " + getContext().getString(R.string.kLowestTmperature) + ": ";

                        popupText.setText(p1 + regionAvgTemp + "℃ " + "\n" + p2 + regionMaxTemp + "℃ " + "\n"
                                + p3 + regionMinTemp + "℃ ");
                        showPopup(2); //面测温popup
                    } else {
                        HeatRegion polygonRegion = findPolygonAt(polygonList);
                        if (polygonRegion != null) {
                            regionAvgTemp = Math.round(polygonRegion.getAverageTmp() * 10) / 10f;
                            regionMaxTemp = Math.round(polygonRegion.getHighestTmp() * 10) / 10f;
                            regionMinTemp = Math.round(polygonRegion.getLowestTmp() * 10) / 10f;
                            regionTempDiff = Math.round(polygonRegion.getTmpDistance() * 10) / 10f;

                            String p1 = " " + getContext().getString(R.string.kAverageTmperature) + ": ";
                            String p2 = " " + getContext().getString(R.string.kHighestTmperature) + ": ";
                            String p3 = " " + getContext().getString(R.string.kLowestTmperature) + ": ";
                            String p4 = " " + getContext().getString(R.string.kDifferenceTmperature) + ": ";

                            popupText.setText(p1 + regionAvgTemp + "℃ " + "\n" + p2 + regionMaxTemp + "℃ " + "\n"
                                    + p3 + regionMinTemp + "℃ " + "\n" + p4 + regionTempDiff + "℃ ");
                            showPopup(3); // 框测温popup
                        } else {
                            return false;
                        }
                    }
                }
                return true;

            }

        }
        return false;
    }

    /**
     * Compares the touch with the first vertex of each point region scaled to view pixels, inside
     * a 100 by 100 pixel box. For example, point (10,20) at scale 2 is at (20,40), so a touch at x
     * 60 and y 80 after the offset matches.
     */
    private HeatRegion findPointAt(List<HeatRegion> pointList) {
        if (pointList != null) {
            // The offset is only changed when playType is 1; otherwise the value from setHeight
            // stays in use.
            if ((playType == 1) && ViewUtils.isLandscapeOrTablet(getContext())) {
                offsetY = playHeight;
            } else if ((playType == 1) && !ViewUtils.isLandscapeOrTablet(getContext())) {
                offsetY = 0;
            }
            for (HeatRegion myObject : pointList) {
                float pointX = myObject.getPoints()[0].x * scaleX;
                float pointY = myObject.getPoints()[0].y * scaleY;

                if (downX > pointX - 50 && downX < pointX + 50 && (downY - offsetY) > pointY - 50 && (downY - offsetY) < pointY + 50) {
                    // The first match in list order wins, even if a later point is closer.
                    return myObject;
                }
            }
        }
        return null;
    }

    /**
     * Builds a four-vertex shape from the region's first two vertices: (x0, y0-40), (x0, y0+40),
     * (x1, y1+40), (x1, y1-40) in view pixels, and tests the offset touch against it.
     */
    private HeatRegion findRegionAt(List<HeatRegion> squareList) {
        if (squareList != null) {
            for (HeatRegion myObject : squareList) {
                float[] pX = new float[4];
                float[] pY = new float[4];

                pX[0] = myObject.getPoints()[0].x * scaleX;
                pX[1] = myObject.getPoints()[0].x * scaleX;
                pX[2] = myObject.getPoints()[1].x * scaleX;
                pX[3] = myObject.getPoints()[1].x * scaleX;

                int windowLocation[] = new int[2];
                getLocationOnScreen(windowLocation);

                pY[0] = myObject.getPoints()[0].y * scaleY - 40;
                pY[1] = myObject.getPoints()[0].y * scaleY + 40;
                pY[2] = myObject.getPoints()[1].y * scaleY + 40;
                pY[3] = myObject.getPoints()[1].y * scaleY - 40;

                if ((playType == 1) && ViewUtils.isLandscapeOrTablet(getContext())) {
                    offsetY = playHeight;
                } else if ((playType == 1) && !ViewUtils.isLandscapeOrTablet(getContext())) {
                    offsetY = 0;
                }

                if ((ViewUtils.isPointInPolygon(4, pX, pY, downX, (downY - offsetY)))) {
                    return myObject;
                }
            }
        }
        return null;
    }

    /**
     * Tests the offset touch against each polygon's scaled vertices and returns the first polygon
     * that contains it.
     */
    private HeatRegion findPolygonAt(List<HeatRegion> polygonObjectList) {
        if (polygonObjectList != null) {
            for (HeatRegion myObject : polygonObjectList) {
                Point[] left = myObject.getPoints();
                if ((playType == 1) && ViewUtils.isLandscapeOrTablet(getContext())) {
                    offsetY = playHeight;
                } else if ((playType == 1) && !ViewUtils.isLandscapeOrTablet(getContext())) {
                    offsetY = 0;
                }
                // A region without a point array ends the whole search with no hit instead of
                // skipping to the next region.
                if (left == null) return null;

                // Counts the non-null vertices and copies that many from the front, so the
                // non-null vertices are expected to come before any null ones.
                int length = 0;
                for (int i = 0; i < left.length; i++) {
                    if (left[i] != null) {
                        length++;
                    }
                }
                Point[] nleft = new Point[length];
                System.arraycopy(left, 0, nleft, 0, nleft.length);
                float pointX[] = new float[length];
                float pointY[] = new float[length];
                for (int i = 0; i < length; i++) {
                    pointX[i] = nleft[i].x * scaleX;
                    pointY[i] = nleft[i].y * scaleY;
                }
                if (ViewUtils.isPointInPolygon(length, pointX, pointY, downX, (downY - offsetY))) {
                    return myObject;
                }
            }
        }
        return null;
    }

    /**
     * 是否小幅度移动（判断是否双击）
     *
     * @param mOffsetX X偏移量
     * @param mOffsetY Y偏移量
     */
    private boolean isSmallMove(float mOffsetX, float mOffsetY) {

        // A move counts as small when neither axis moves more than 30 px: (20,-25) is small,
        // (31,0) is not.
        boolean isMoveX = Math.abs(mOffsetX) > 30;
        boolean isMoveY = Math.abs(mOffsetY) > 30;

        return !(isMoveX || isMoveY);
    }


    // 双击
    // true 返回， 不需要执行handleTouchGesture
    // false 返回， 需要执行handleTouchGesture


    private boolean handleTap(MotionEvent event) {
        // Only single-pointer events are examined, so multi-touch always falls through to
        // handleTouchGesture.
        if (event.getPointerCount() != 1) {
            return false;
        }
        int action = event.getAction();
        if (gestureDetector != null) {
            // The external detector sees every single-pointer event before the tap logic decides
            // anything.
            gestureDetector.onTouchEvent(event);
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX(0);
                touchStartY = event.getY(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moveX = event.getX(0) - touchStartX;
                float moveY = event.getY(0) - touchStartY;
                // Only a real ACTION_UP with little movement counts as a tap; ACTION_CANCEL is
                // read but never starts or completes a double tap.
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && isSmallMove(moveX, moveY)) {
                    if (tapReady) {
                        tapReady = false;
                        // Opens a 300 ms window; a second short tap within it completes the double
                        // tap.
                        postDelayed(new ResetTapReadyTask(), 300);
                    } else {
                        tapReady = true;

                        // 双击切换缩放
                        if (zoomScale == 8) {
                            updateDragPivot(event);
                            applyZoom(1);
                        } else {
                            updateDragPivot(event);
                            applyZoom(8);
                        }
                        // Returning true keeps handleTouchGesture from treating the second tap's
                        // ACTION_UP as part of a drag.
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Places the popup near the touch in raw screen coordinates. It is lifted by a per-type height
     * when the touch lies below scaleY / 2, and hidden again 3 seconds after each show.
     */
    private void showPopup(int functionType) {
        int offset = 0;
        if (!ViewUtils.isLandscapeOrTablet(getContext())) {
            // In portrait, pulls the popup left so its right edge stays within scaleX; this
            // changes downX itself.
            if (downX + popupText.getWidth() > scaleX) {
                downX = scaleX - popupText.getWidth();
            }
        }
        switch (functionType) {
            // 13, 51 and 68 dp roughly match the one, three and four text lines of the three popup
            // types.
            case 1:
                offset = ViewUtils.dpToPx(getContext(), 13);
                break;
            case 2:
                offset = ViewUtils.dpToPx(getContext(), 51);
                break;
            case 3:
                offset = ViewUtils.dpToPx(getContext(), 68);
                break;
        }

        if (popupWindow != null) {
            if (downY > scaleY / 2) {
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, (int) downX, (int) downY - offset);
            } else {
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, (int) downX, (int) downY);
            }
            if (hidePopupTask != null) {
                // Cancels a pending hide so each show gets the full 3 seconds.
                handler.removeCallbacks(hidePopupTask); //删除之前的任务
            }
            handler.postDelayed(hidePopupTask, 3000);
        } else {
            // The popup is built on first use and reused afterwards; tapping its content dismisses
            // it.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            };
            popupView.setOnClickListener(clickListener);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            if (downY > scaleY / 2) {
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, (int) downX, (int) downY - offset);
            } else {
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, (int) downX, (int) downY);
            }
            if (hidePopupTask != null) {
                handler.removeCallbacks(hidePopupTask); //删除之前的任务
            }
            handler.postDelayed(hidePopupTask, 3000);
        }
    }

    public void setScaleFactors(float sX, float sY) {
        scaleX = sX;
        scaleY = sY;
    }

    /**
     * Compares each gesture field with the value that setOnZoomListener(null) restores. Even a
     * touch without movement sets lastTouch and counts as transformed.
     */
    public boolean isTransformed() {
        return (lastTouchY != 0) || (lastTouchX != 0) || (pivotScaleX != 1.0f) || (pivotScaleY != 1.0f) || (lastPinchDistance != 0) || (zoomScale != 1.0);
    }

    public void resetClickPoint() {
        downX = 0;
        downY = 0;
    }

    /**
     * Swaps in new empty lists under the lock instead of clearing the old ones.
     */
    public void clearData() {
        synchronized (dataLock) {
            regionList = new ArrayList<>();
            pointList = new ArrayList<>();
        }
    }

    public boolean hasZoomListener() {
        return zoomListener != null;
    }

    /**
     * Copies both lists under the lock and draws numbered fire markers plus region ID and
     * temperature labels. Text is only drawn while no zoom listener is set, so a zoomed viewport
     * shows no overlays.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<FireDetection> pointList;
        List<HeatRegion> regionList;
        synchronized (dataLock) {
            pointList = new ArrayList<>(this.pointList);
            regionList = new ArrayList<>(this.regionList);
        }
        Rect bounds = new Rect();
        Paint paintMax = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (regionList.size() != 0 || pointList.size() != 0) {
            // Window modes 1 to 4 set decreasing text sizes; any other mode keeps the Paint's
            // default size.
            switch (windowMode) {
                case 1:
                    paintMax.setTextSize(60f);
                    break;
                case 2:
                    paintMax.setTextSize(30f);
                    break;
                case 3:
                    paintMax.setTextSize(20f);
                    break;
                case 4:
                    paintMax.setTextSize(15f);
                    break;
            }

            for (int i = 0; i < pointList.size(); i++) {
                FireDetection fireDetection = pointList.get(i);
                pointX = fireDetection.getPosX() * scaleX;
                pointY = fireDetection.getPosY() * scaleY;
                pointMaxTemp = fireDetection.getMaxTemp();

                pointWidth = fireDetection.getWidth() * scaleX;
                pointHeight = fireDetection.getHeight() * scaleY;

                String num = String.valueOf(i + 1);
                String msg = num + ". 最高温：" + pointMaxTemp + " ℃";
                paintMax.getTextBounds(msg, 0, msg.length(), bounds) ;
                float bsww = bounds.height(); // 基础高度
                paintMax.setColor(Color.RED);
                Rect bounds1 = new Rect();
                paintMax.getTextBounds(num, 0, num.length(), bounds1);
                // Centres the red number inside the detection box by subtracting half the text's
                // width and adding half its height.
                float xx = pointX + (pointWidth / 2) - bounds1.width() / 2;
                float yy = pointY + pointHeight / 2 + (bounds1.height() / 2);
                if (zoomListener == null) {
                    canvas.drawText(num, xx, yy, paintMax);
                    paintMax.setColor(Color.YELLOW);
                    // The yellow summary lines stack in a column at the left: with a text height
                    // of 20 they start at x 30, with y 60 for the first and 90 for the second.
                    canvas.drawText(msg, (float) (bsww * 1.5), (bsww * 3 * i) / 2 + (bsww * 3), paintMax);
                }

            }

            for (int i = 0; i < regionList.size(); i++) {
                HeatRegion myObject = regionList.get(i);
                objectId = myObject.getRegionId();
                objectTemp = Math.round(myObject.getHighestTmp() * 10) / 10f;
                objectColorMode = myObject.getAlarmColor();
                objectPoints = myObject.getPoints();
                idLabel = "ID: " + String.valueOf(objectId);
                tempUnit = myObject.getTempUnit();
                objectType = myObject.getRegionType();

                // An unknown unit leaves tempLabel as it was for the previous region or frame.
                switch (tempUnit) {
                    case 0:
                        tempLabel = String.valueOf(objectTemp) + " ℃";
                        break;
                    case 1:
                        tempLabel = String.valueOf(objectTemp) + " ℉";
                        break;
                    case 2:
                        tempLabel = String.valueOf(objectTemp) + " K";
                        break;
                }

                // Alarm color 0 uses a fixed ARGB color, 1 uses red, and any other value uses
                // green.
                switch (objectColorMode) {
                    case 0:
                        paintMax.setColor(Color.parseColor("#FFF89741"));
                        break;
                    case 1:
                        paintMax.setColor(Color.RED);
                        break;
                    default:
                        paintMax.setColor(Color.GREEN);
                        break;
                }


                 switch (windowMode) {
                    case 1:
                        paintMax.setTextSize(40f);
                        break;
                    case 2:
                        paintMax.setTextSize(20f);
                        break;
                    case 3:
                        paintMax.setTextSize(13f);
                        break;
                    case 4:
                        paintMax.setTextSize(10f);
                        break;
                }

                // Labels hang from the region's first vertex and are skipped when it is missing.
                if (objectPoints != null && objectPoints[0] != null) {
                    labelX = objectPoints[0].x * scaleX;
                    labelY = objectPoints[0].y * scaleY;

                    paintMax.getTextBounds(tempLabel, 0, tempLabel.length(), bounds);
                    float textHeight = bounds.height();
                    float textWidth = bounds.width();

                    if (zoomListener == null) {
                        float curLabelX = labelX + textHeight * 0.2f; // labelX往右偏一点绘制
                        float curLabelY = labelY + textHeight * 1.5f; // labelY往下偏移一段距离绘制
                        // Keeps both lines on screen. For example, with a text height of 20 and an
                        // anchor at (100,10), the temperature line moves from y 40 down to 60 and
                        // the ID line sits at 30.
                        if (curLabelX > getWidth() -  textWidth) { // 右边超出视屏边缘时，往左边偏移
                            curLabelX = getWidth() - textWidth;
                        }
                        if (curLabelY > getHeight()) { // 底部超出视屏边缘时，往上偏移
                            curLabelY = getHeight();
                        }
                        if (curLabelY - textHeight * 2 * 1.5f < 0) { // 顶部超出视屏边缘时，往下偏移
                            curLabelY = textHeight * 2 * 1.5f;
                        }

                        canvas.drawText(idLabel, curLabelX, curLabelY - textHeight * 1.5f, paintMax);
                        canvas.drawText(tempLabel, curLabelX, curLabelY, paintMax);

                    }
                }
            }
        }
    }

    /**
     * baseRect follows every layout, but viewRect and the zoom are only reset when the bounds
     * actually change, so a relayout with the same bounds keeps the zoom.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        baseRect.set(left, top, right, bottom);
        if (changed) {
            viewRect.set(left, top, right, bottom);
            zoomScale = 1.0f;
        }
    }

    /**
     * The raw down point is recorded even when gestures are off. Returning false without a
     * listener means the rest of that gesture is not delivered to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        if (zoomListener == null) {   // 首次加载时， zoomListener = null
            return false;
        }
        // Double-tap handling runs first; only when it does not consume the event do drag and
        // pinch run.
        if (!handleTap(event)) {
            handleTouchGesture(event);
        }
        return true;

    }

    /**
     * Above 30 fps, updateData waits for more empty frames before clearing the overlays.
     */
    public void setCurrentFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 定时关闭popupWindow
     */
    Runnable hidePopupTask = new Runnable() {

        // Errors from dismissing are caught and printed so the delayed task never propagates an
        // exception.
        @Override
        public void run() {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Derives the vertical offset used in landscape or tablet file playback, centring the view
     * between bars of 98 dp and 49 dp. For example, 2000 px with a 60 px status bar, 98 dp = 294
     * px and view height 600 gives 523 + 60 + 147 = 730.
     */
    public void setFilePlayHeight(int height) {
        // getHeight is read here, so this gives the intended offset only after the view has been
        // laid out.
        playHeight = height;
        playHeight = (playHeight - ViewUtils.getStatusBarHeight(getContext()) - ViewUtils.dpToPx(getContext(), 98) - getHeight()) / 2 + ViewUtils.getStatusBarHeight(getContext()) + ViewUtils.dpToPx(getContext(), 49);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * In landscape or on tablets the offset also includes 45 dp and the status bar height;
     * otherwise it is the given height as is.
     */
    public void setHeight(int height) {
        if (ViewUtils.isLandscapeOrTablet(getContext())) {
            offsetY = height + ViewUtils.dpToPx(getContext(), 45)+ ViewUtils.getStatusBarHeight(getContext());
        }else {
            offsetY = height;
        }
    }

    @Override
    public void setOnDragListener(OnDragListener onDragListener) {
        super.setOnDragListener(onDragListener);
    }

    /**
     * Clearing the listener resets viewRect to baseRect and every gesture field, so isTransformed
     * returns false and onDraw draws overlays again; setting a listener keeps the current state.
     */
    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
        if (zoomListener == null) {
            viewRect.set(baseRect.getLeft(), baseRect.getTop(), baseRect.getRight(), baseRect.getBottom());
            lastTouchY = 0.0f;
            lastTouchX = 0.0f;
            lastPinchDistance = 0;
            pivotScaleX = 1.0f;
            pivotScaleY = 1.0f;
            zoomScale = 1.0f;
        }
    }

    /**
     * Closes the double-tap window 300 ms after a first tap, so a later tap starts a new pair.
     */
    class ResetTapReadyTask implements Runnable {
        @Override
        public void run() {
            if (!tapReady) {
                tapReady = true;
            }
        }
    }

    /**
     * A value of 1 makes the hit tests pick offsetY from the orientation.
     */
    public void setPlayType(int playTypeFullPlay) {
        playType = playTypeFullPlay;
    }

    /**
     * Selects the text sizes in onDraw and whether popups are offered.
     */
    public void setWindowMode(int windowMode) {
        this.windowMode = windowMode;
    }
}
