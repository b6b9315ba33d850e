package hik.pm.player.session.model;

/**
 * A rectangle on the display given by its edges; BasePlayer.setCropRegion reads its origin and
 * size.
 */
public class DisplayRegion {
    private float left;
    private float top;
    private float right;
    private float bottom;

    public DisplayRegion(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }
}
