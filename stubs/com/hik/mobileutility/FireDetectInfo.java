// Stand-in for the mobile utility SDK's fire-detection box FireDetectInfo (made by MobileUtility.getFireInfo).
package com.hik.mobileutility;

public class FireDetectInfo {
    private final float x, y, width, height;
    private final int maxTemp;

    public FireDetectInfo(float x, float y, float width, float height, int maxTemp) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxTemp = maxTemp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getMaxTemp() {
        return maxTemp;
    }
}
