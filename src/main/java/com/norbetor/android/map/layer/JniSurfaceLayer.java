/*
 * Static native bindings used by FMPolygonLayer. The handle returned by createLayer is the first
 * argument of addMarkers, removeMarker and removeAll.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMPolygonMarker;

import java.util.ArrayList;

class JniSurfaceLayer {

    public static native long createLayer(long mapHandle,int groupId);

    public static native void addMarkers(long layerHandle, ArrayList<FMPolygonMarker> markers);

    public static native void removeMarker(long layerHandle, long markerHandle);

    public static native void removeAll(long layerHandle);
}
