/*
 * Pairs a bitmap with a rotation in degrees, starting at 0, and derives the drawing matrix and the
 * size the bitmap takes once turned. The matrix and both rotated size getters read the current
 * bitmap at call time, so one must be set before they are used.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bm) {
        bitmap = bm;
        rotation = 0;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int value) {
        rotation = value;
    }

    public void setBitmap(Bitmap value) {
        bitmap = value;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * With rotation 0 the identity matrix comes back. Otherwise a 100x50 bitmap turned 90 degrees
     * is shifted by (-50,-25), rotated, then shifted by (25,50), and lands exactly in a 50x100
     * box.
     */
    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();

        // 如果被旋转, 则添加旋转操作
        if (rotation != 0) {
            // 前期偏移坐标,把图片的中心设置成(0,0)
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));

            // 图片旋转
            matrix.postRotate(rotation);

            // 后期偏移量坐标, 把图片从(0,0)调整到旋转后的中心
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }

        return matrix;
    }

    public boolean isSideways() {
        // Checks the parity of whole quarter turns: 90 gives 1 and 270 gives 3, both sideways. 180
        // gives 2 and 45 gives 0, so neither is sideways, while -90 gives -1 and is still
        // sideways.
        return rotation / 90 % 2 != 0;
    }

    public int getRotatedHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getRotatedWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
