/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLabelLayer: the language (field) of a floor's labels
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.layer.JniLabelLayer")
public class ShadowJniLabelLayer {

    @Implementation
    protected static void setLabelFiled(long layer, int field) {
        Layer.get(layer).labelField = field;
    }
}
