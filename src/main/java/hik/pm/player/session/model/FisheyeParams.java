/*
 * Immutable holder for eight fisheye float values, set once in the constructor and read through
 * getters.
 */
package hik.pm.player.session.model;

/**
 * Fisheye correction window: the four edges, the angle, the zoom and the PTZ point.
 * FecController copies them into the player's fisheye parameter struct.
 */
public class FisheyeParams {
    private float xLeft;
    private float xRight;
    private float yBottom;
    private float yTop;
    private float angle;
    private float zoom;
    private float ptzX;
    private float ptzY;

    /**
     * The arguments run left, right, bottom, top, then angle, zoom, PTZ x, PTZ y. Because all
     * eight are floats, swapping yBottom and yTop, or the two PTZ values, still compiles.
     */
    public FisheyeParams(float xLeft, float xRight, float yBottom, float yTop,
                         float angle, float zoom, float ptzX, float ptzY) {
        this.xLeft = xLeft;
        this.xRight = xRight;
        this.yBottom = yBottom;
        this.yTop = yTop;
        this.angle = angle;
        this.zoom = zoom;
        this.ptzX = ptzX;
        this.ptzY = ptzY;
    }

    public float getXLeft() {
        return xLeft;
    }

    public float getXRight() {
        return xRight;
    }

    public float getYBottom() {
        return yBottom;
    }

    public float getYTop() {
        return yTop;
    }

    public float getAngle() {
        return angle;
    }

    public float getZoom() {
        return zoom;
    }

    public float getPtzX() {
        return ptzX;
    }

    public float getPtzY() {
        return ptzY;
    }
}
