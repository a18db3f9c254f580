/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniMarker: keeps the
 * state of the engine stand-in's markers (com.norbetor.android.standin.Marker; a line's segments
 * and the floors are plain Nodes or Layers for visibility). Natives not shadowed here return
 * 0/null/false.
 */
package com.norbetor.android.map.marker;

import android.graphics.Bitmap;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.Marker;
import com.norbetor.android.standin.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.marker.JniMarker")
public class ShadowJniMarker {

    @Implementation
    protected static void setFMModelColor(long handle, int color) {
        Marker.get(handle).color = color;
    }

    @Implementation
    protected static int getFMModelColor(long handle) {
        Marker marker = Marker.get(handle);
        return marker == null ? 0 : marker.color;
    }

    @Implementation
    protected static void setSelected(long handle, int selected) {
        Marker.get(handle).selected = selected != 0;
    }

    @Implementation
    protected static void setVisible(long handle, int visible) {
        Engine.get(handle, Node.class).visible = visible != 0;
    }

    @Implementation
    protected static void setMasked(long handle, int masked) {
        Marker.get(handle).masked = masked;
    }

    @Implementation
    protected static int getMasked(long handle) {
        Marker marker = Marker.get(handle);
        return marker == null ? 0 : marker.masked;
    }

    @Implementation
    protected static void setHighlight(long handle, int highlight) {
        Marker.get(handle).highlight = highlight;
    }

    @Implementation
    protected static int getHighlight(long handle) {
        Marker marker = Marker.get(handle);
        return marker == null ? 0 : marker.highlight;
    }

    @Implementation
    protected static void updatePositionTextMarker(long handle, FMMapCoord coord) {
        Marker.get(handle).moveTo(coord);
    }

    @Implementation
    protected static void updateText(long handle, String content) {
        Marker.get(handle).text = content;
    }

    @Implementation
    protected static void updateHeightImageMarker(long handle, float height) {
        Marker.get(handle).height = height;
    }

    @Implementation
    protected static void updatePositionImageMarker(long handle, FMMapCoord coord) {
        Marker.get(handle).moveTo(coord);
    }

    @Implementation
    protected static void updateAngleImageMarker(long handle, float angle) {
        Marker.get(handle).angle = angle;
    }

    @Implementation
    protected static void updateImageMarkerPO(long handle, FMMapCoord coord, float angle) {
        updateOPDynamicMarker(handle, Marker.get(handle).groupId, 1, angle, coord);
    }

    @Implementation
    protected static void updateImageForImageMarker(long handle, Object bitmap, int width, int height, String key) {
        Marker marker = Marker.get(handle);
        marker.bitmaps.clear();
        marker.bitmaps.add((Bitmap) bitmap);
    }

    @Implementation
    protected static void updateImageMarkerSize(long handle, float width, float height) {
        Marker.get(handle).size = new int[]{(int) width, (int) height};
    }

    @Implementation
    protected static void updatePositionLocationMarker(long handle, int groupId, int floorId, FMMapCoord coord) {
        updatePositionDynamicMarker(handle, groupId, floorId, coord);
    }

    @Implementation
    protected static void updateOrientationLocationMarker(long handle, float orientation) {
        Marker.get(handle).angle = orientation;
    }

    @Implementation
    protected static void updateOPLocationMarker(long handle, int groupId, int floorId, float orientation, FMMapCoord coord) {
        updateOPDynamicMarker(handle, groupId, floorId, orientation, coord);
    }

    @Implementation
    protected static boolean polygonContain(long handle, FMMapCoord coord) {
        Marker marker = Marker.get(handle);
        return marker != null && marker.contains(coord);
    }

    @Implementation
    protected static void setAlwaysShow(long handle, boolean alwaysShow) {
        Marker.get(handle).alwaysShow = alwaysShow;
    }

    @Implementation
    protected static void updatePositionDynamicMarker(long handle, int groupId, int floorId, FMMapCoord coord) {
        Marker marker = Marker.get(handle);
        marker.groupId = groupId;
        marker.moveTo(coord);
    }

    @Implementation
    protected static void updateOrientationDynamicMarker(long handle, float orientation) {
        Marker.get(handle).angle = orientation;
    }

    @Implementation
    protected static void updateOPDynamicMarker(long handle, int groupId, int floorId, float orientation, FMMapCoord coord) {
        updatePositionDynamicMarker(handle, groupId, floorId, coord);
        Marker.get(handle).angle = orientation;
    }
}
