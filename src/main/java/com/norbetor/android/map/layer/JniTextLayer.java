/*
 * Static native bindings for text and label layers, each reached by a map handle and group id.
 * FMTextLayer calls the add, remove and remove-all methods with its layer handle, and getAllLabel
 * reads labels through a label layer handle.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMLabel;
import com.norbetor.android.map.marker.FMTextMarker;

import java.util.ArrayList;

class JniTextLayer {

    public static native long getLabelLayer(long mapHandle,int groupId);

    public static native ArrayList<FMLabel> getAllLabel(long labelLayerHandle);

    public static native long createTextLayer(long mapHandle,int groupId);

    public static native void addTextMarkers(long layerHandle, ArrayList<FMTextMarker> markers);

    public static native void removeTextMarker(long layerHandle, long markerHandle);

    public static native void removeAllTextMarkers(long layerHandle);

    public static native void deleteLayer(long layerHandle);
}
