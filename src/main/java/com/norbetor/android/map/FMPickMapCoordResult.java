/*
 * Pairs a group id with a picked map coordinate, both set at construction and exposed only through
 * getters.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

public class FMPickMapCoordResult {

    private int groupId;

    private FMMapCoord mapCoord;

    protected FMPickMapCoordResult(int groupID, FMMapCoord mapCoord) {
        this.groupId = groupID;
        this.mapCoord = mapCoord;

    }

    /**
     * 获取图坐标
     */
    public FMMapCoord getMapCoord() {
        return mapCoord;
    }

    /**
     * 获取图层组ID
     */
    public int getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        // mapCoord must be non-null, since its toString is called directly.
        return "groupId:" + groupId + " mapCoor:" + mapCoord.toString();
    }
}
