/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniGroundLayer: a new ground layer on the floor for each request
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.layer.JniGroundLayer")
public class ShadowJniGroundLayer {

    @Implementation
    protected static long createLayer(long view, int groupId) {
        return Layer.create(view, "ground", groupId);
    }
}
