/*
 * Static native bindings for a facility layer. Its handle comes from a map handle and group id,
 * and reading its marker list also needs a database handle.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMFacility;

import java.util.ArrayList;

class JniFacilityLayer {
    public static native long getFacilityLayer(long mapHandle,int groupId);
    public static native int getCount(long layerHandle);
    public static native ArrayList<FMFacility> getFacilityMarkers(long dbHandle, long layerHandle);
}
