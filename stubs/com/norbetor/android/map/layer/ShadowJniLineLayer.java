/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLineLayer: the one line layer of each view, holding one line per drawn segment
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.analysis.navi.FMNaviLineMarker;
import com.norbetor.android.map.marker.EngineNodes;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "com.norbetor.android.map.layer.JniLineLayer")
public class ShadowJniLineLayer {

    private static final ConcurrentHashMap<Long, Long> lineLayers = new ConcurrentHashMap<>();

    /** The view's line layer, made on the first request; 0 for a view that does not exist. */
    @Implementation
    protected static long getOrCreateLineLayer(long view) {
        return Engine.get(view, EngineView.class) == null ? 0 : lineLayers.computeIfAbsent(view, key -> Layer.create(view, "line", 0));
    }

    @Implementation
    protected static void addLines(long view, long layer, ArrayList<FMLineMarker> markers) {
        EngineNodes.addLines(layer, markers);
    }

    @Implementation
    protected static void addNaviLines(long view, long layer, ArrayList<FMNaviLineMarker> markers) {
        EngineNodes.addLines(layer, markers);
    }

    @Implementation
    protected static void removeAll(long layer) {
        Layer.get(layer).removeAll();
    }

    @Implementation
    protected static void deleteLine(long layer, long line) {
        Layer.get(layer).remove(line);
    }
}
