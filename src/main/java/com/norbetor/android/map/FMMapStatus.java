/*
 * Serializable snapshot of a map's id, rotation angle, tilt angle and integer zoom level; package
 * code sets the fields directly and callers read them through getters.
 */
package com.norbetor.android.map;

import java.io.Serializable;

public class FMMapStatus implements Serializable {
    
    String mapId;
    float rotateAngle;
    float tiltAngle;
    int zoomLevel;

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getTiltAngle() {
        return tiltAngle;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }
    
    public String getMapId(){
        return mapId;
    }
    
}
