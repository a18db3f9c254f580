/*
 * Declares static native methods for creating a dynamic layer from a map handle and for adding,
 * removing one, or removing all markers on a layer handle.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMDynamicMarker;

import java.util.ArrayList;

/**
 * 实时图层对象的JNI接口
 */
class JniDynamicLayer {
	public static native long createDynamicLayer(long mapHandle);

	public static native void addDynamicMarkers(long layerHandle, int layerId, ArrayList<FMDynamicMarker> markers);

	public static native void removeMarker(long layerHandle, long markerHandle);

	public static native void removeAll(long layerHandle);
}
