/*
 * Displays a bitmap through the image matrix, made of baseMatrix (rotation, fit scale and
 * centring) followed by suppMatrix (the user's zoom and pan). Every change rebuilds the result in
 * getImageViewMatrix and applies it with setImageMatrix. The base depends on the view size, so it
 * is computed in resetDisplayBitmap and again in onLayout when the size changes; before the first
 * layout, setBaseMatrix does nothing. center keeps the panned image from leaving empty edges after
 * a zoom or move.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、平移的图片控件。图片先按控件大小适配（基础矩阵，baseScale 为适配比例），
 * 用户的缩放与平移叠加在其上（getScale 为相对适配的倍数，1 即适配大小）。
 */
public class ImageViewTouch extends ImageView {
    public final RotatedBitmap bitmapDisplayed = new RotatedBitmap(null);
    public float baseScale = 1f;
    public float minZoom = 1f;
    public float maxZoom = 4f;
    /** 0 适配整个页面；其它值铺满页面（多出部分可平移）。 */
    private int viewMode = 0;

    /**
     * The fit matrix, recomputed whenever the bitmap or view size changes.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, kept across size changes unless a reset clears it.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * A reused buffer for reading matrix values, so getScale allocates nothing.
     */
    private final float[] values = new float[9];

    public ImageViewTouch(Context context) {
        super(context);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // changed is true only when the view's bounds change, so the fit is redone for a new size
        // and not on every layout pass.
        if (changed && bitmapDisplayed.getBitmap() != null) {
            setBaseMatrix();
            center(true, true);
        }
    }

    /**
     * 显示新的位图；resetZoom 为 true 时回到适配大小。
     */
    public void resetDisplayBitmap(Bitmap bitmap, boolean resetZoom) {
        bitmapDisplayed.setBitmap(bitmap);
        bitmapDisplayed.setRotation(0);
        setImageBitmap(bitmap);
        if (resetZoom) {
            // Without a reset, the previous zoom and pan are applied on top of the new bitmap's
            // fit.
            suppMatrix.reset();
        }
        if (bitmap != null) {
            setBaseMatrix();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Also raises maxZoom for large images. For example, baseScale 0.25 gives maxZoom 8, so the
     * fully zoomed image shows at twice its own pixel size.
     */
    private void setBaseMatrix() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Before layout the view has no size, so the fit waits for onLayout.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float width = bitmapDisplayed.getRotatedWidth();
        float height = bitmapDisplayed.getRotatedHeight();
        float widthScale = viewWidth / width;
        float heightScale = viewHeight / height;
        // Mode 0 takes the smaller scale so the whole image fits; other modes take the larger one
        // so the view is covered. For a 4000x3000 image in a 1080x1920 view, mode 0 gives 0.27,
        // which shows the image at 1080x810.
        baseScale = viewMode == 0 ? Math.min(widthScale, heightScale) : Math.max(widthScale, heightScale);
        baseMatrix.reset();
        baseMatrix.postConcat(bitmapDisplayed.getRotationMatrix());
        baseMatrix.postScale(baseScale, baseScale);
        // Centres the scaled image. In the example above, (1920 - 810) / 2 = 555px from the top.
        baseMatrix.postTranslate((viewWidth - width * baseScale) / 2f, (viewHeight - height * baseScale) / 2f);
        // 至少能放大到原图大小的两倍
        maxZoom = Math.max(4f, 2f / baseScale);
        setImageMatrix(getImageViewMatrix());
    }

    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        // Reads only suppMatrix, so the result is relative to the fit: 1 is fit size, 2 is twice
        // that.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale) {
        zoomAt(scale, getWidth() / 2f, getHeight() / 2f);
        center(true, true);
    }

    /** 以 (centerX, centerY) 为中心缩放到 scale 倍。 */
    public void zoomAt(float scale, float centerX, float centerY) {
        // The ratio to the current scale is applied, so going from 2 to 3 posts 1.5. The point
        // (centerX, centerY) stays fixed on screen.
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomToFinal(float scale, float centerX, float centerY) {
        zoomAt(scale, centerX, centerY);
    }

    /** 300 毫秒内逐步缩放到 scale 倍。 */
    public void zoomToAnimated(final float scale, final float centerX, final float centerY) {
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                // Linear in elapsed time. From 1 to 3, a frame at 150ms gives t = 0.5 and scale 2.
                // Each frame reposts itself until t reaches 1, then centres once.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / 300f);
                zoomAt(from + (scale - from) * t, centerX, centerY);
                if (t < 1f) {
                    post(this);
                } else {
                    center(true, true);
                }
            }
        });
    }

    /** 控件本身从 from 倍缩放到 to 倍的动画（图片矩阵已是最终值）。 */
    public void animateScale(float from, float to, float pivotX, float pivotY) {
        // This scales the whole view as a view animation and does not touch the image matrix. The
        // pivot is in pixels of the view.
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to, pivotX, pivotY);
        animation.setDuration(300);
        startAnimation(animation);
    }

    public void translateBy(float dx, float dy) {
        // Post-translation works in view pixels, after the zoom has been applied.
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 图片小于控件的方向上居中，大于控件的方向上不留空边。
     */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmapDisplayed.getBitmap() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmapDisplayed.getBitmap().getWidth(), bitmapDisplayed.getBitmap().getHeight());
        // Maps the bitmap's bounds through the full matrix to get where it sits in the view.
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                // A side shorter than the view is centred: with a view height of 1920, height 810
                // and top 600, deltaY = 555 - 600 = -45. A longer side is shifted only enough to
                // close a gap at one edge.
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        translateBy(deltaX, deltaY);
    }
}
