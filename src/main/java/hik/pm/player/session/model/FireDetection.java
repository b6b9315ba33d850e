/*
 * Serializable snapshot of one fire detection result. It copies the maximum temperature and a box
 * position and size from a FireDetectInfo, and offers a helper that converts an array of them.
 */
package hik.pm.player.session.model;

import com.hik.mobileutility.FireDetectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FireDetection implements Serializable {
    private int maxTemp;
    private float posX;
    private float posY;
    private float width;
    private float height;

    public FireDetection(FireDetectInfo fireDetection) {
        maxTemp = fireDetection.getMaxTemp();
        posX = fireDetection.getX();
        posY = fireDetection.getY();
        width = fireDetection.getWidth();
        height = fireDetection.getHeight();
    }
    public static List<FireDetection> fromInfos(FireDetectInfo[] infos) {
        List<FireDetection> out = new ArrayList<>();
        // A null or empty array yields an empty list, never null; a null element inside the array
        // throws in the constructor.
        if (infos != null && infos.length > 0) {
            for (FireDetectInfo info : infos) {
                out.add(new FireDetection(info));
            }
        }
        return out;
    }
    public int getMaxTemp() {
        return maxTemp;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
