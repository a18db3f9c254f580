/*
 * Tracks map layers by group id and mirrors each added or removed layer onto a native counterpart.
 * Adding checks for a duplicate in the layer's group, queues native creation through the map's
 * GL-thread runnable, then stores the layer in that group's list. Removing empties the layer,
 * drops it from its list and queues native deletion, except for layer types the map owns itself,
 * which are only emptied. The numeric handle on each layer is shared state: 0 means no native
 * layer, it is set inside the creation runnable and reset to 0 after deletion.
 */
package com.norbetor.android.map.layer;

import android.annotation.SuppressLint;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.style.FMImageMarkerStyle;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
class FMLayerManager {

    private final FMMap map;

    /**
     * One list per group id, in insertion order, created on the first add to that group and only
     * dropped by removeAll.
     */
    protected HashMap<Integer, ArrayList<FMLayer>> groups = new HashMap<Integer, ArrayList<FMLayer>>();

    protected FMLayerManager(FMMap map) {
        this.map = map;
    }

    /**
     * Returns false without queuing anything when the layer is already listed; createLayer only
     * sets the handle inside a runnable, so the layer can be listed while its handle is still 0.
     */
    public boolean addLayer(FMLayer layer) {
        int groupId = layer.groupId;
        if (groups.containsKey(groupId)) {
            ArrayList<FMLayer> layers = groups.get(groupId);

            for (FMLayer l : layers) {
                // A handle of 0 means the native layer does not exist yet, so uncreated layers are
                // only rejected as duplicates when they are the same object.
                if (l == layer || (l.handle == layer.handle && layer.handle != 0)) {
                    FMLog.e("map addLayer error", "add layer twice!!!");
                    return false;
                }
            }
            createLayer(layer);
            layers.add(layer);
        } else {
            ArrayList<FMLayer> layers = new ArrayList<FMLayer>();
            createLayer(layer);
            layers.add(layer);
            groups.put(groupId, layers);
        }
        return true;
    }

    /**
     * Same duplicate check as the other overload but returns silently; index must lie in 0..size
     * of the group list, so only 0 is valid for a new group, or ArrayList.add throws
     * IndexOutOfBoundsException after creation has been queued.
     */
    public void addLayer(int index, FMLayer layer) {
        int groupId = layer.groupId;
        if (groups.containsKey(groupId)) {
            ArrayList<FMLayer> layers = groups.get(groupId);

            for (FMLayer l : layers) {
                if (l == layer || (l.handle == layer.handle && layer.handle != 0)) {
                    return;
                }
            }
            createLayer(layer);
            layers.add(index, layer);
        } else {
            ArrayList<FMLayer> layers = new ArrayList<FMLayer>();
            createLayer(layer);
            layers.add(index, layer);
            groups.put(groupId, layers);
        }
    }

    public boolean isContainFMLayer(FMLayer layer) {
        int groupId = layer.groupId;
        if (groups.containsKey(groupId)) {
            ArrayList<FMLayer> arr = groups.get(groupId);
            for (FMLayer l : arr) {
                // The same object matches, and otherwise handles are compared only once the native
                // layer exists.
                if (l == layer || (l.handle == layer.handle && layer.handle != 0))
                    return true;
            }
        } else
            return false;
        return false;
    }

    /**
     * An existing group's live list is returned, so changes to it change the manager; an unknown
     * group gets a new empty list that is not stored, so adding to it registers nothing.
     */
    public ArrayList<FMLayer> layers(int groupId) {
        if (groups.containsKey(groupId)) {
            return groups.get(groupId);
        } else {
            return new ArrayList<FMLayer>();
        }
    }

    /**
     * If the group exists but the layer is not in its list, the layer is still emptied, the list
     * removal finds nothing, native deletion is queued and true is returned.
     */
    public boolean removeLayer(FMLayer layer) {
        int groupId = layer.groupId;
        if (groups.containsKey(groupId)) {
            // Map-owned layer types keep their place in the group and their native layer; only
            // their contents are cleared, and false is reported.
            if(isFMMapSelf(layer)){
                layer.removeAll();
                FMLog.i("delete layer error", "can not delete the layer!");
                return false;
            }else {
                layer.removeAll();
                groups.get(groupId).remove(layer);
                dealLayerRemove(layer);
            }
        } else {
            return false;
        }
        return true;
    }

    public void removeAll() {
        if (groups.isEmpty()) {
            return;
        }
        for (ArrayList<FMLayer> layers : groups.values()) {
            final int size = layers.size();
            // Walks each list from the end because removeLayer removes from this same list; a
            // forward index would skip the element after each removal.
            for(int i = size - 1;i >= 0;i--){
                FMLayer l = layers.get(i);
                removeLayer(l);
            }
            // Map-owned layers are still listed after removeLayer refuses them, so this clear is
            // what drops them from the manager.
            layers.clear();
        }
        groups.clear();
    }

    /**
     * Only the four layer types below get a native layer; any other FMLayer is listed by addLayer
     * but never given a handle here.
     */
    private void createLayer(final FMLayer layer) {
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                if (layer instanceof FMLineLayer) {
                    FMLineLayer markerLayer = (FMLineLayer) layer;
                    // Visibility is read before the handle is set and applied again afterwards, so
                    // the new native layer takes on the visibility the layer already had.
                    boolean markerLayerVisible = markerLayer.isVisible;
                    final long markerLayerHandle = JniLineLayer
                            .getOrCreateLineLayer(map.getViewHandle());
                    // A 0 handle means native creation failed; the layer keeps handle 0 and its
                    // items are never sent.
                    if (markerLayerHandle == 0) {
                        return;
                    }
                    markerLayer.setLayerHandle(markerLayerHandle);
                    markerLayer.setVisible(markerLayerVisible);
                    JniLineLayer.addLines(map.getViewHandle(), markerLayerHandle,
                            markerLayer.getAll());
                } else if (layer instanceof FMImageLayer) {
                    FMImageLayer markerLayer = (FMImageLayer) layer;
                    boolean markerLayerVisible = markerLayer.isVisible;
                    final long markerLayerHandle = JniImageMarkerLayer
                            .createImageMarkerLayer(map.getViewHandle(),
                                    markerLayer.getLayerGroupId());
                    if (markerLayerHandle == 0) {
                        return;
                    }
                    markerLayer.setLayerHandle(markerLayerHandle);
                    markerLayer.setVisible(markerLayerVisible);
                    // Markers are sent one at a time through this one-element list, choosing the
                    // call by whether the style has a bitmap. With three markers where only the
                    // second has one, the calls are addImageMarkers, addImageMarkersWithImages,
                    // addImageMarkers, each with one marker.
                    ArrayList<FMImageMarker> ms = new ArrayList<FMImageMarker>(1);
                    for (FMImageMarker m : markerLayer.getAll()) {
                        ms.add(m);
                        // Assumes every marker in an image layer carries an FMImageMarkerStyle;
                        // any other style throws ClassCastException on the GL-thread runnable.
                        FMImageMarkerStyle style = (FMImageMarkerStyle) m.getStyle();
                        if (style.getMarkerBitmap() == null) {
                                JniImageMarkerLayer.addImageMarkers(markerLayerHandle,
                                        ms);
                            ms.clear();
                        } else {
                                JniImageMarkerLayer
                                        .addImageMarkersWithImages(markerLayerHandle,
                                                ms);
                            ms.clear();
                        }
                    }
                } else if (layer instanceof FMLocationLayer) {
                    FMLocationLayer markerLayer = (FMLocationLayer) layer;
                    boolean markerLayerVisible = markerLayer.isVisible;
                    final long markerLayerHandle = JniLocationLayer.createLoactionLayer(map
                            .getViewHandle());
                    if (markerLayerHandle == 0) {
                        return;
                    }
                    markerLayer.setLayerHandle(markerLayerHandle);
                    markerLayer.setVisible(markerLayerVisible);
                    JniLocationLayer.addLoactionMarkers(markerLayerHandle,
                            markerLayer.getLayerId(), markerLayer.getAll());
                } else if (layer instanceof FMTextLayer) {
                    FMTextLayer markerLayer = (FMTextLayer) layer;
                    boolean markerLayerVisible = markerLayer.isVisible;
                    final long markerLayerHandle = JniTextLayer.createTextLayer(
                            map.getViewHandle(), markerLayer.getLayerGroupId());
                    if (markerLayerHandle == 0) {
                        return;
                    }
                    markerLayer.setLayerHandle(markerLayerHandle);
                    markerLayer.setVisible(markerLayerVisible);
                    JniTextLayer.addTextMarkers(markerLayerHandle, markerLayer.getAll());
                }
            }
        });
    }

    private void dealLayerRemove(final FMLayer layer) {
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                FMLog.e("FMLayerManager#dealLayerRemove", layer.getClass().getName());
                // The handle is read inside the runnable, so a creation queued earlier may already
                // have set it; 0 means there is no native layer to delete.
                final long handle = layer.handle;
                if (handle == 0) {
                    return;
                }
                if (layer instanceof FMLineLayer) {
                    JniLineLayer.deleteLayer(handle);
                } else if (layer instanceof FMImageLayer) {
                    JniImageMarkerLayer.deleteLayer(handle);
                } else if (layer instanceof FMLocationLayer) {
                    JniLocationLayer.deleteLayer(handle);
                } else if (layer instanceof FMTextLayer) {
                    JniTextLayer.deleteLayer(handle);
                }
                // Resetting to 0 makes handle comparisons in addLayer and isContainFMLayer treat
                // the layer as uncreated, so it can be added again.
                layer.handle = 0;
            }
        });

    }

    /**
     * These six types are the layers removeLayer refuses to delete.
     */
    private boolean isFMMapSelf(FMLayer l) {
        return l instanceof FMFacilityLayer || l instanceof FMLabelLayer
                || l instanceof FMModelLayer || l instanceof FMExternalModelLayer
                || l instanceof FMExtentLayer || l instanceof FMGroundLayer;
    }
}
