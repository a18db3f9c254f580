/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniModelLayer: the model and external model layers of each floor, holding the floor's elements from the map file
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.layer.JniModelLayer")
public class ShadowJniModelLayer {

    @Implementation
    protected static long getFMModelLayer(long view, int groupId) {
        return Layer.of(view, "models", groupId);
    }

    @Implementation
    protected static ArrayList<FMModel> getFMModels(long layer, long db) {
        return ShadowJniLayer.elements(layer, FMModel.class);
    }

    @Implementation
    protected static int getCount(long layer) {
        return Layer.get(layer).markers.size();
    }

    @Implementation
    protected static long getFMExternalModelLayer(long view, int groupId) {
        return Layer.of(view, "externalModels", groupId);
    }

    @Implementation
    protected static ArrayList<FMExternalModel> getFMExternalModels(long layer, long db) {
        return ShadowJniLayer.elements(layer, FMExternalModel.class);
    }

    @Implementation
    protected static int getExternalModelCount(long layer) {
        return getCount(layer);
    }
}
