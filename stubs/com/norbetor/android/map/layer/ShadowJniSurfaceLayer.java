/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniSurfaceLayer: polygon layers and their polygons, circles and rectangles
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.EngineNodes;
import com.norbetor.android.map.marker.FMPolygonMarker;
import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.layer.JniSurfaceLayer")
public class ShadowJniSurfaceLayer {

    @Implementation
    protected static long createLayer(long view, int groupId) {
        return Layer.create(view, "polygon", groupId);
    }

    @Implementation
    protected static void addMarkers(long layer, ArrayList<FMPolygonMarker> markers) {
        EngineNodes.addPolygons(layer, markers);
    }

    @Implementation
    protected static void removeMarker(long layer, long marker) {
        Layer.get(layer).remove(marker);
    }

    @Implementation
    protected static void removeAll(long layer) {
        Layer.get(layer).removeAll();
    }
}
