/*
 * Caches the facility markers of one layer, loaded from native by getAll and extended by add.
 * Counts come from the cache when it is filled and from native otherwise. Layers compare equal
 * when their native handles match, and taps and long presses go to the listener.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMFacility;
import com.norbetor.android.map.marker.FMNode;

import java.util.ArrayList;

/**
 * 功能标记物图层
 */
public final class FMFacilityLayer extends FMLayer {

    private ArrayList<FMFacility> markers = new ArrayList<FMFacility>();

    protected FMFacilityLayer(long handle) {
        super(null, handle);
        markers.clear();
    }

    protected FMFacilityLayer(long handle, FMMap fmMap, int groupId) {
        super(fmMap, handle);
        this.groupId = groupId;
    }

    /**
     * 获取功能标记物图层
     */
    protected static FMFacilityLayer getFMFacilityLayer(FMMap fmMap, int groupId) {
        long fmLayerHandle = JniFacilityLayer.getFacilityLayer(fmMap.getViewHandle(),groupId);
        if (fmLayerHandle == 0) {
            return null;
        }
        return new FMFacilityLayer(fmLayerHandle, fmMap, groupId);
    }

    /**
     * 获取功能标记物全部
     *
     * @return
     */
    public ArrayList<FMFacility> getAll() {
        // Loads only while the cache is empty, so an empty native result means each call queries
        // native again.
        if (markers.isEmpty()) {
            ArrayList<FMFacility> all = JniFacilityLayer.getFacilityMarkers(map.getDBHandle(), handle);
            for (FMFacility facility : all) {
                facility.setFMMap(map);
                markers.add(facility);
            }
        }
        return markers;
    }

    protected void add(FMFacility m) {
        // Markers already present by equals are not added again, and a new one is bound to this
        // layer's map.
        if (!markers.contains(m)) {
            m.setFMMap(map);
            markers.add(m);
        }
    }

    /**
     * 获取功能标记物数量
     *
     * @return
     */
    public int getCount() {
        if (handle == 0) {
            return 0;
        }
        // A filled cache answers directly; otherwise native is asked, without loading any markers.
        if (!markers.isEmpty()) {
            return markers.size();
        }
        return JniFacilityLayer.getCount(handle);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FMFacilityLayer)) {
            return false;
        }
        // Equality is by native handle only, so two wrappers of one native layer are equal, and so
        // are two with handle 0.
        if (handle == ((FMFacilityLayer) obj).getLayerHandle()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onGesture(FMGesture reason, Object object, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY, float velocityX, float velocityY) {
        if (listener == null) {
            return false;
        }
        FMNode node = (FMNode) object;
        node.setFMMap(map);
        // The object must be an FMNode. It is bound to the map before the listener sees it, and
        // other gesture kinds return false.
        if (reason == FMGesture.SINGLETAP) {
            return listener.onClick(node);
        }
        if (reason == FMGesture.LONGPRESS) {
            return listener.onLongPress(node);
        }
        return false;
    }
}
