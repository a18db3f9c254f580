package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMLocationMarker;

import java.util.ArrayList;

class JniLocationLayer {
    /**
     * Created without a layer id; the layer id is passed on each addLoactionMarkers call instead.
     */
    public static native long createLoactionLayer(long mapHandle);

    public static native void addLoactionMarkers(long layerHandle, int layerId, ArrayList<FMLocationMarker> markers);

    public static native void removeMarker(long layerHandle, long markerHandle);

    public static native void removeAll(long layerHandle);

    public static native void deleteLayer(long layerHandle);
}
