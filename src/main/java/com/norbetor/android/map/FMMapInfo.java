/*
 * Carries map-wide metadata: the layer groups, current and default centers supplied as separate x,
 * y and z values, the x/y extent, default group ids, a scale and the scale levels. Package code
 * fills it through protected setters and callers read it through public getters. getMapCenter and
 * getDefaultMapCenter build an FMMapCoord from their components on first call and cache it, so
 * component setters called afterwards no longer change what those methods return.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

public class FMMapInfo {
    
    private ArrayList<FMGroupInfo>  groups;
    private double centerX;
    private double centerY;
    private double centerZ;
    /**
     * Built on first use by getMapCenter and reused after that.
     */
    private FMMapCoord mapCenter = null;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    private double defCenX;
    private double defCenY;
    private double defCenZ;
    private FMMapCoord defaultMapCenter = null;
    private int[] defGid;
    private float scale;
    private float[] scaleLevels;


    protected FMMapInfo() {
    }

    protected void setX(double x) {
        this.centerX = x;
    }

    protected void setY(double y) {
        this.centerY = y;
    }

    protected void setZ(double z) {
        this.centerZ = z;
    }

    protected void setMinX(double x) {
        this.minX = x;
    }

    protected void setMinY(double y) {
        this.minY = y;
    }

    protected void setMaxX(double x) {
        this.maxX = x;
    }

    protected void setMaxY(double y) {
        this.maxY = y;
    }

    protected void setDefGid(int[] gid) {
        this.defGid = gid;
    }

    protected void setDefCenX(double x) {
        this.defCenX = x;
    }

    protected void setDefCenY(double y) {
        this.defCenY = y;
    }

    protected void setDefCenZ(double z) {
        this.defCenZ = z;
    }

    protected void setScale(float scale) {
        this.scale = scale;
    }

    protected void setScaleLevels(float[] levels) {
        this.scaleLevels = levels;
    }

    protected void setGroups(ArrayList<FMGroupInfo> groups) {
        this.groups = groups;
    }

    /**
     * 获取图层组数量
     *
     * @return 图层组数量
     */
    public int getGroupSize() {

        // groups stays null until setGroups runs, so a fresh object reports 0 groups instead of
        // failing.
        if (groups == null) {
            return 0;
        }

        return groups.size();
    }

    public FMMapCoord getMapCenter() {
        // Example: after setX(1) and setY(2), getMapCenter() yields (1, 2, 0); a later setX(5)
        // still returns the cached (1, 2, 0).
        if (mapCenter == null) {
            mapCenter = new FMMapCoord(centerX, centerY, centerZ);
        }
        return mapCenter;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public int[] getDefGid() {
        return defGid;
    }

    public FMMapCoord getDefaultMapCenter() {
        if (defaultMapCenter == null) {
            defaultMapCenter = new FMMapCoord(defCenX, defCenY, defCenZ);
        }
        return defaultMapCenter;
    }

    public float getScale() {
        return scale;
    }

    public float[] getScaleLevels() {
        // Returns the stored array itself, so writes through it change this object's levels.
        return scaleLevels;
    }

    /**
     * 获取所有组的信息
     *
     * @return 图层组信息列表
     */
    public ArrayList<FMGroupInfo> getGroups() {

        // Returns null when setGroups was never called, a case that only getGroupSize guards.
        return groups;
    }
}
