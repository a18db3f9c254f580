/*
 * Static native bindings for an image-marker layer. The long handle from createImageMarkerLayer,
 * which takes a map handle and group id, is the first argument of both add calls and of the
 * remove, removeAll and deleteLayer calls.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMImageMarker;

import java.util.ArrayList;

/**
 * 图片标注图层
 */
class JniImageMarkerLayer {
    public static native long createImageMarkerLayer(long mapHandle, int groupId);

    public static native void addImageMarkersWithImages(long layerHandle, ArrayList<FMImageMarker> markers);

    public static native void removeImageMarker(long layerHandle, long markerHandle);

    public static native void removeAll(long layerHandle);

    public static native void addImageMarkers(long layerHandle, ArrayList<FMImageMarker> markers);

    public static native void deleteLayer(long layerHandle);
}
