/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniFacilityLayer: the facility layer of each floor, holding the floor's facilities from the map file
 * (com.norbetor.android.standin.Layer, Marker; the SDK's markers are read by
 * com.norbetor.android.map.marker.EngineNodes). Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMFacility;
import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.layer.JniFacilityLayer")
public class ShadowJniFacilityLayer {

    @Implementation
    protected static long getFacilityLayer(long view, int groupId) {
        return Layer.of(view, "facilities", groupId);
    }

    @Implementation
    protected static int getCount(long layer) {
        return Layer.get(layer).markers.size();
    }

    @Implementation
    protected static ArrayList<FMFacility> getFacilityMarkers(long db, long layer) {
        return ShadowJniLayer.elements(layer, FMFacility.class);
    }
}
