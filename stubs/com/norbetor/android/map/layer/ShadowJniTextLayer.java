/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniTextLayer: text layers of text markers, and the label layer of each floor holding the floor's labels from the map file
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.EngineNodes;
import com.norbetor.android.map.marker.FMLabel;
import com.norbetor.android.map.marker.FMTextMarker;
import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.layer.JniTextLayer")
public class ShadowJniTextLayer {

    @Implementation
    protected static long getLabelLayer(long view, int groupId) {
        return Layer.of(view, "labels", groupId);
    }

    @Implementation
    protected static ArrayList<FMLabel> getAllLabel(long layer) {
        return ShadowJniLayer.elements(layer, FMLabel.class);
    }

    @Implementation
    protected static long createTextLayer(long view, int groupId) {
        return Layer.create(view, "text", groupId);
    }

    @Implementation
    protected static void addTextMarkers(long layer, ArrayList<FMTextMarker> markers) {
        EngineNodes.addTexts(layer, markers);
    }

    @Implementation
    protected static void removeTextMarker(long layer, long marker) {
        Layer.get(layer).remove(marker);
    }

    @Implementation
    protected static void removeAllTextMarkers(long layer) {
        Layer.get(layer).removeAll();
    }
}
