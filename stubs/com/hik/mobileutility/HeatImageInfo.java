// Stand-in for the mobile utility SDK's thermal measuring region HeatImageInfo (made by MobileUtility.getHeatInfo).
package com.hik.mobileutility;

public class HeatImageInfo {
    private final int regionId, regionType, tempUnit, alarmColor;
    private final float highestTmp, lowestTmp, averageTmp, idTmp, tmpDistance;
    private final Point[] pointArray;

    public HeatImageInfo(int regionId, int regionType, int tempUnit, int alarmColor, float highestTmp, float lowestTmp,
                         float averageTmp, float idTmp, float tmpDistance, Point[] pointArray) {
        this.regionId = regionId;
        this.regionType = regionType;
        this.tempUnit = tempUnit;
        this.alarmColor = alarmColor;
        this.highestTmp = highestTmp;
        this.lowestTmp = lowestTmp;
        this.averageTmp = averageTmp;
        this.idTmp = idTmp;
        this.tmpDistance = tmpDistance;
        this.pointArray = pointArray;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getRegionType() {
        return regionType;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public int getAlarmColor() {
        return alarmColor;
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

    public float getIdTmp() {
        return idTmp;
    }

    public float getTmpDistance() {
        return tmpDistance;
    }

    public Point[] getPointArray() {
        return pointArray;
    }
}
