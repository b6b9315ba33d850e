package com.talbemex.hyuvms.business.preview3;

/**
 * 预览区域: a float rectangle (left, top, right, bottom) used for zoom and crop.
 */
public class Region {
    private float left;
    private float top;
    private float right;
    private float bottom;

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }
}
