/*
 * Serializable copy of one thermal region read from a HeatImageInfo: its id, outline points, unit,
 * alarm color, region type and temperature readings. A helper converts an array of infos into a
 * list.
 */
package hik.pm.player.session.model;

import com.hik.mobileutility.HeatImageInfo;
import com.hik.mobileutility.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HeatRegion implements Serializable {
    private int regionId;
    /**
     * getPoints returns this field's array itself, so changes a caller makes to its elements are
     * seen by this region.
     */
    private Point[] points;
    private int tempUnit;
    private int alarmColor;
    private int regionType;
    private float idTmp;
    private float highestTmp;
    private float lowestTmp;
    private float averageTmp;
    private float tmpDistance;

    /**
     * Scalar fields are read once at construction, so later changes to the HeatImageInfo do not
     * reach them.
     */
    public HeatRegion(HeatImageInfo heatImageInfo) {
        regionId = heatImageInfo.getRegionId();
        points = heatImageInfo.getPointArray();
        tempUnit = heatImageInfo.getTempUnit();
        alarmColor = heatImageInfo.getAlarmColor();
        regionType = heatImageInfo.getRegionType();
        idTmp = heatImageInfo.getIdTmp();
        highestTmp = heatImageInfo.getHighestTmp();
        lowestTmp = heatImageInfo.getLowestTmp();
        averageTmp = heatImageInfo.getAverageTmp();
        tmpDistance = heatImageInfo.getTmpDistance();
    }
    /**
     * Null or empty input gives an empty list; otherwise there is one HeatRegion per element, in
     * array order.
     */
    public static List<HeatRegion> fromInfos(HeatImageInfo[] infos) {
        List<HeatRegion> out = new ArrayList<>();
        if (infos != null && infos.length > 0) {
            for (HeatImageInfo info : infos) {
                out.add(new HeatRegion(info));
            }
        }
        return out;
    }

    public int getRegionId() {
        return regionId;
    }

    public Point[] getPoints() {
        return points;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public int getAlarmColor() {
        return alarmColor;
    }

    public int getRegionType() {
        return regionType;
    }

    public float getHighestTmp() {
        return highestTmp;
    }

    public float getLowestTmp() {
        return lowestTmp;
    }

    public float getAverageTmp() {
        return averageTmp;
    }

    public float getTmpDistance() {
        return tmpDistance;
    }
}
