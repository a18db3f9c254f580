/*
 * Holds a point on one map by pairing a map ID and a group ID with an FMMapCoord position. The
 * constructors build the position. clone gives the copy its own position object, so the copy and
 * the original can be moved apart.
 */
package com.norbetor.android.map.geometry;

import com.norbetor.android.utils.FMLog;

import java.io.Serializable;

public class FMTotalMapCoord implements Serializable, Cloneable {
    private String mapId;
    private int groupId;
    private FMMapCoord mapCoord;

    /**
     * Starts at the origin, with group ID 0 and no map ID.
     */
    public FMTotalMapCoord() {
        this(0.0, 0.0);
    }

    public FMTotalMapCoord(double x, double y) {
        this(x, y, 0.0);
    }

    public FMTotalMapCoord(double x, double y, double z) {
        this.mapCoord = new FMMapCoord(x, y, z);
    }

    public String getMapId() {
        return this.mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public FMMapCoord getMapCoord() {
        return this.mapCoord;
    }

    public void setMapCoord(FMMapCoord mapCoord) {
        this.mapCoord = mapCoord;
    }

    /**
     * All three parts must match, with the positions compared first. The map IDs are compared by
     * calling equals on this object's map ID, so this object needs a map ID set.
     */
    public boolean equals(FMTotalMapCoord other) {
        return this.mapCoord.equals(other.getMapCoord()) && this.groupId == other.groupId && this.mapId.equals(other.getMapId());
    }

    @Override
    public FMTotalMapCoord clone() {
        FMTotalMapCoord pTotalMapCoord = null;

        try {
            pTotalMapCoord = (FMTotalMapCoord) super.clone();
            // The copy gets its own FMMapCoord, so moving one leaves the other where it is.
            pTotalMapCoord.setMapCoord(this.mapCoord.clone());
            pTotalMapCoord.setMapId(this.mapId);
            pTotalMapCoord.setGroupId(this.groupId);
        } catch (CloneNotSupportedException e) {
            // If cloning is refused, the error is logged and null is returned.
            FMLog.le("FMTotalMapCoord", "clone: " + e.getMessage());
        }

        return pTotalMapCoord;
    }

    @Override
    public String toString() {
        return "mapId: " + this.mapId + " groupId: " + this.groupId + "\n position: " + this.mapCoord.toString();
    }
}
