/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniImageMarkerLayer: image marker layers and their markers
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.EngineNodes;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.layer.JniImageMarkerLayer")
public class ShadowJniImageMarkerLayer {

    @Implementation
    protected static long createImageMarkerLayer(long view, int groupId) {
        return Layer.create(view, "image", groupId);
    }

    @Implementation
    protected static void addImageMarkersWithImages(long layer, ArrayList<FMImageMarker> markers) {
        EngineNodes.addImages(layer, markers);
    }

    @Implementation
    protected static void removeImageMarker(long layer, long marker) {
        Layer.get(layer).remove(marker);
    }

    @Implementation
    protected static void removeAll(long layer) {
        Layer.get(layer).removeAll();
    }
}
