/*
 * Keeps layers in lists keyed by their group id and mirrors every add or removal onto a native map
 * layer. Adding checks for a duplicate, passes a Runnable that builds the native layer and its
 * markers to map.batchExecuteInGLThread, then stores the layer in its group's list. Removing
 * clears the layer's markers, drops it from the list and passes a Runnable that deletes the native
 * layer and resets its handle to 0. A nonzero handle therefore means a native layer exists, and
 * duplicate checks compare handles only when they are nonzero.
 */
package com.norbetor.android.map.layer;

import android.annotation.SuppressLint;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.style.FMImageMarkerStyle;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 以图层组id为key值管理地图上的图层，并在GL线程中创建、删除对应的底层图层
 */
@SuppressLint("UseSparseArrays")
class LayerGroupManager {

    private final FMMap map;

    /** 按图层组id存放的图层 */
    protected volatile HashMap<Integer, ArrayList<FMLayer>> groupLayers;

    protected LayerGroupManager(final FMMap map) {
        this.groupLayers = new HashMap<>();
        this.map = map;
    }

    /**
     * 以图层组id为key值，添加图层；同一图层重复添加时记录错误并忽略
     * Add layer to the map by the layer group id.
     * 
     * @param layer
     *            layer to add
     */
    public void addLayer(final FMLayer layer) {
        // A layer with handle 0 counts as a duplicate only when it is the same object.
        int groupId = layer.groupId;
        if (this.groupLayers.containsKey(groupId)) {
            ArrayList<FMLayer> layers = groupLayers.get(groupId);
            for (FMLayer fmLayer : layers) {
                // Example: a new layer with handle 0 beside a stored layer with handle 0 is not a
                // duplicate unless both are the same object.
                if (fmLayer == layer || (fmLayer.handle == layer.handle && layer.handle != 0)) {
                    FMLog.e("map addLayer error", "add layer twice!!!");
                    return;
                }
            }

            // 创建地图层
            createNativeLayer(layer);

            layers.add(layer);
        } else {
            ArrayList<FMLayer> layers = new ArrayList<>();
            // 创建地图层
            createNativeLayer(layer);
            layers.add(layer);
            groupLayers.put(groupId, layers);
        }
    }

    /**
     * 添加图层至所属图层组的指定位置，同一图层重复添加时忽略
     * 
     * @param index 在图层组中的位置
     * @param layer 要添加的图层
     */
    public void addLayerAt(int index, final FMLayer layer) {
        int groupId = layer.groupId;
        if (this.groupLayers.containsKey(groupId)) {
            ArrayList<FMLayer> layers = groupLayers.get(groupId);
            // 校验是否已存在
            for (FMLayer fmLayer : layers) {
                if (fmLayer == layer || (fmLayer.handle == layer.handle && layer.handle != 0)) {
                    // Unlike addLayer, a duplicate here is ignored without logging.
                    return;
                }
            }

            // 创建地图层
            createNativeLayer(layer);

            // index must lie between 0 and the list size, or ArrayList.add throws
            // IndexOutOfBoundsException.
            layers.add(index, layer);
        } else {
            ArrayList<FMLayer> layers = new ArrayList<>();
            // 创建地图层
            createNativeLayer(layer);
            // A new group starts with an empty list, so 0 is the only index accepted here.
            layers.add(index, layer);
            groupLayers.put(groupId, layers);
        }
    }

    /**
     * Matches the same object, or by handle once the native layer exists.
     */
    public boolean containsLayer(FMLayer layer) {
        int groupId = layer.groupId;
        if (this.groupLayers.containsKey(groupId)) {
            ArrayList<FMLayer> layers = this.groupLayers.get(groupId);
            for (FMLayer fmLayer : layers) {
                if (fmLayer == layer || (fmLayer.handle == layer.handle && layer.handle != 0)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * 获取每组图层
     * Obtain all the layers from certain group by the group id.
     * 
     * @param groupId
     *            group id
     * @return Returns the layers of the group, an empty list if the group doesn't exist.
     */
    public ArrayList<FMLayer> getLayersByGroup(int groupId) {
        if (this.groupLayers.containsKey(groupId)) {
            // The live list is returned, so changes to it change this manager's state.
            return this.groupLayers.get(groupId);
        }

        // A fresh list that is not stored; adding to it does not create the group.
        return new ArrayList<>();
    }

    /**
     * 删除单个图层
     * Delete the specified layer.
     * <p>
     * 删除图层上所有标注物，并删除底层图层。设施、文字、模型、外部模型、区域、地面图层不可删除。
     * </p>
     * 
     * @param layer to delete.
     * @return Returns true when deletion succeeds, otherwise returns false.
     * @see #clearAll()
     */
    public boolean removeLayer(final FMLayer layer) {
        int groupId = layer.groupId;
        if (!this.groupLayers.containsKey(groupId)) {
            return false;
        }

        // Facility, label, model, external model, extent and ground layers are refused, and their
        // markers are left untouched.
        if (isUnmanagedLayer(layer)) {
            return false;
        }

        /* 删除地图层上所有标注物 */
        layer.removeAll();

        // ArrayList.remove(Object) matches by equals; true is still returned when the layer was
        // not in the list.
        this.groupLayers.get(groupId).remove(layer);

        // 删除地图层
        deleteNativeLayer(layer);

        return true;
    }

    /**
     * 图层清理
     * Delete all layers in the map.
     * 
     * @see #removeLayer(FMLayer)
     */
    public void clearAll() {
        if (this.groupLayers.isEmpty()) {
            return;
        }

        /* 队列为空不操作, 否则遍历删除 */
        for (ArrayList<FMLayer> fmLayers : this.groupLayers.values()) {
            int size = fmLayers.size();
            // The loop runs backwards because removeLayer shrinks this same list; lower indices
            // stay valid after each removal.
            for (int i = size - 1; i >= 0; i--) {
                removeLayer(fmLayers.get(i));
            }
            // Removes the layers that removeLayer refused. Example: [line, facility] gives i=1
            // refused, i=0 removed, and then clear drops the facility from the list without
            // deleting its native layer.
            fmLayers.clear();
        }
        this.groupLayers.clear();
    }

    /** 创建地图层 */
    private void createNativeLayer(final FMLayer target) {
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                if (target instanceof FMLineLayer) {
                    final FMLineLayer layer = (FMLineLayer) target;

                    // Visibility is read before setLayerHandle and passed to setVisible
                    // afterwards, so the value held before the handle existed is applied once the
                    // handle is set.
                    boolean isVisible = layer.isVisible;
                    // 创建图层
                    final long handle = JniLineLayer.getOrCreateLineLayer(map.getViewHandle());
                    // A 0 handle means no native layer was made; the layer keeps handle 0 and none
                    // of its markers are sent.
                    if (handle == 0) {
                        return;
                    }

                    // 设置图层NodeHandle
                    layer.setLayerHandle(handle);
                    layer.setVisible(isVisible);

                    // 添加Marker
                    JniLineLayer.addLines(map.getViewHandle(), handle, layer.getAll());
                } else if (target instanceof FMImageLayer) {
                    final FMImageLayer layer = (FMImageLayer) target;
                    boolean isVisible = layer.isVisible;
                    // 创建图层
                    final long handle = JniImageMarkerLayer.createImageMarkerLayer(map.getViewHandle(), layer.getLayerGroupId());
                    if (handle == 0) {
                        return;
                    }

                    // 设置图层NodeHandle
                    layer.setLayerHandle(handle);
                    layer.setVisible(isVisible);

                    // 添加Marker
                    ArrayList<FMImageMarker> markers = new ArrayList<>(1);
                    for (FMImageMarker marker : layer.getAll()) {
                        markers.add(marker);

                        // The style is cast to FMImageMarkerStyle, so any other style type throws
                        // ClassCastException. Markers whose style has a bitmap go to the call that
                        // also sends images.
                        if (((FMImageMarkerStyle) marker.getStyle()).getMarkerBitmap() == null) {
                            JniImageMarkerLayer.addImageMarkers(handle, markers);
                        } else {
                            JniImageMarkerLayer.addImageMarkersWithImages(handle, markers);
                        }
                        // Emptied so the next marker is sent alone.
                        markers.clear();
                    }
                } else if (target instanceof FMLocationLayer) {
                    final FMLocationLayer layer = (FMLocationLayer) target;
                    boolean isVisible = layer.isVisible;
                    // 创建图层
                    final long handle = JniLocationLayer.createLoactionLayer(map.getViewHandle());
                    if (handle == 0) {
                        return;
                    }

                    // 设置图层NodeHandle
                    layer.setLayerHandle(handle);
                    layer.setVisible(isVisible);

                    // 添加Marker
                    JniLocationLayer.addLoactionMarkers(handle, layer.getLayerId(), layer.getAll());

                } else if (target instanceof FMTextLayer) {
                    final FMTextLayer layer = (FMTextLayer) target;
                    boolean isVisible = layer.isVisible;
                    // 创建图层
                    final long handle = JniTextLayer.createTextLayer(map.getViewHandle(), layer.getLayerGroupId());
                    if (handle == 0) {
                        return;
                    }

                    // 设置图层NodeHandle
                    layer.setLayerHandle(handle);
                    layer.setVisible(isVisible);

                    // 添加Marker
                    JniTextLayer.addTextMarkers(handle, layer.getAll());
                }
            }
        });
    }

    /** 删除地图层 */
    private void deleteNativeLayer(final FMLayer target) {
        map.batchExecuteInGLThread(new Runnable() {

            @Override
            public void run() {
                // The handle is read inside the Runnable, so the value read is the one present
                // when run() executes.
                long handle = target.handle;
                if (0 == handle) {
                    return;
                }

                if (target instanceof FMLineLayer) {
                    JniLineLayer.deleteLayer(handle);
                } else if (target instanceof FMImageLayer) {
                    JniImageMarkerLayer.deleteLayer(handle);
                } else if (target instanceof FMLocationLayer) {
                    JniLocationLayer.deleteLayer(handle);
                } else if (target instanceof FMTextLayer) {
                    JniTextLayer.deleteLayer(handle);
                }
                // 重置图层句柄
                target.handle = 0;
            }
        });
    }

    /** 不允许删除的图层 */
    private boolean isUnmanagedLayer(FMLayer layer) {
        // Layers of these six types cannot be removed through removeLayer; clearAll drops them
        // only from its lists.
        if (layer instanceof FMFacilityLayer ||
                layer instanceof FMLabelLayer ||
                layer instanceof FMModelLayer ||
                layer instanceof FMExternalModelLayer ||
                layer instanceof FMExtentLayer ||
                layer instanceof FMGroundLayer) {
            return true;
        }

        return false;
    }

}
