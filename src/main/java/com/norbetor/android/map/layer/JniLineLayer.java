/*
 * Static native bindings for a line layer. getOrCreateLineLayer takes only a map handle, with no
 * group id. Both add calls need the map handle and the layer handle, while removal and deletion
 * need only the layer handle.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.analysis.navi.FMNaviLineMarker;
import com.norbetor.android.map.marker.FMLineMarker;

import java.util.ArrayList;

/**
 * 路径图层
 */
class JniLineLayer {
    public static native long getOrCreateLineLayer(long mapHandle);

    public static native void addLines(long mapHandle, long lineLayer, ArrayList<FMLineMarker> markers);

    public static native void removeAll(long lineLayer);

    public static native void deleteLine(long lineLayer, long handle);

    public static native void addNaviLines(long mapHandle, long lineLayer, ArrayList<FMNaviLineMarker> markers);

    public static native void deleteLayer(long layerHandle);
}
