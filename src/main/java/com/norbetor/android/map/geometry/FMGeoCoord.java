/*
 * Pairs a layer-group id with a map coordinate, with getters and setters for both and a clone that
 * also clones the coordinate.
 */
package com.norbetor.android.map.geometry;

/**
 * 地理坐标描述，表示地理坐标系
 */
public class FMGeoCoord implements Cloneable {
    private int groupId;
    private FMMapCoord coord;

    public FMGeoCoord(int groupId, FMMapCoord coord) {
        this.groupId = groupId;
        this.coord = coord;
    }

    /**
     * 获取图层组id
     * @return
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * 设置图层组id
     * @param groupId
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * 获取地图坐标
     * @return
     */
    public FMMapCoord getCoord() {
        return coord;
    }

    /**
     * 设置地图坐标
     * @param coord
     */
    public void setCoord(FMMapCoord coord) {
        this.coord = coord;
    }

    /**
     * The copy gets its own coordinate from coord.clone(), so a later setCoord on either object
     * leaves the other alone. coord must not be null here, or the call throws
     * NullPointerException. Because the class is Cloneable, the catch branch is not reached in
     * practice; if it were, null would be returned.
     */
    @Override
    public FMGeoCoord clone() {
        FMGeoCoord object = null;
        try {
            object = (FMGeoCoord) super.clone();
            object.groupId = groupId;
            object.coord = coord.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Like clone, this needs a non-null coord.
     */
    @Override
    public String toString() {
        return "FMGeoCoord{" +
                "groupId=" + groupId +
                ", coord=" + coord.toString() +
                '}';
    }
}
