/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLocationLayer: location layers and their markers, drawn with their active and static images
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.EngineNodes;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.layer.JniLocationLayer")
public class ShadowJniLocationLayer {

    @Implementation
    protected static long createLoactionLayer(long view) {
        return Layer.create(view, "location", 0);
    }

    @Implementation
    protected static void addLoactionMarkers(long layer, int layerId, ArrayList<FMLocationMarker> markers) {
        EngineNodes.addLocations(layer, markers);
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
