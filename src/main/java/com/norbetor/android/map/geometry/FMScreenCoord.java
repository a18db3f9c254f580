/*
 * A screen position of float x, y and z on top of the geometry base, with a text form and a clone.
 */
package com.norbetor.android.map.geometry;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 屏幕坐标
 */
public class FMScreenCoord extends FMGeometry implements Serializable {
    public float x;
    public float y;
    public float z;

    public FMScreenCoord() {
        x = 0;
        y = 0;
    }

    public FMScreenCoord(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FMScreenCoord(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        // Only x and y are printed: for (1.5, 2, 3) the result is "1.5,2.0".
        return x + "," + y;
    }

    @Override
    public FMScreenCoord clone() {
        FMScreenCoord object = null;
        try {
            object = (FMScreenCoord) super.clone();
            object.x = x;
            object.y = y;
            object.z = z;
            // The Bundle is copied into a new one, so the clone's extras can change apart from the
            // original's.
            if (mBundle!=null) {
                object.mBundle = new Bundle(mBundle);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }
}
