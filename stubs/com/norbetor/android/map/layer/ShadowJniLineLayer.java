/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLineLayer: gives each
 * view of the engine stand-in its one line layer (the map asks for it when it switches floors). Natives
 * not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "com.norbetor.android.map.layer.JniLineLayer")
public class ShadowJniLineLayer {

    private static final ConcurrentHashMap<Long, Long> lineLayers = new ConcurrentHashMap<>();

    /** The view's line layer, created on the first request; 0 for a view that does not exist. */
    @Implementation
    protected static long getOrCreateLineLayer(long view) {
        EngineView v = Engine.get(view, EngineView.class);
        return v == null ? 0 : lineLayers.computeIfAbsent(view, key -> Engine.register(new Node(v)));
    }
}
