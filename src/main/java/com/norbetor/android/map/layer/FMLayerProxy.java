/*
 * Creates, caches and indexes the rendering layers of one map, keyed by floor-group id. Each
 * per-group getter builds its layer lazily on first request, stores it in that kind's map and
 * appends it to the group's list in layersByGroup. The line, location and dynamic layers are
 * single instances; the location and dynamic layers are listed under every group id, while the
 * line layer is listed under none. Image, text, polygon, line, location and dynamic layers get
 * their native handle through a runnable handed to the map's GL-thread batch, which also
 * re-applies visibility and refreshes the map. Model lookups load all groups' models from the
 * native side once and reuse that cache until clearAll empties it.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 每张地图对应一个FMLayerProxy实例，负责创建和管理地图中包含的所有图层
 */
public final class FMLayerProxy {
    //创建一个HashMap对象，用来存放图片图层（以楼层组id为key，图片图层对象为value）
    private HashMap<Integer, FMImageLayer> imageLayers = new HashMap<Integer, FMImageLayer>();
    // 创建一个HashMap对象，用来存放文字图层（以楼层组id为key，文字图层对象为value）
    private HashMap<Integer, FMTextLayer> textLayers = new HashMap<Integer, FMTextLayer>();
    // 创建一个HashMap对象，用来存放多边形图层（以楼层组id为key，多边形图层对象为value）
    private HashMap<Integer, FMPolygonLayer> polygonLayers = new HashMap<Integer, FMPolygonLayer>();
    //创建一个HashMap对象，用来存放模型图层（以楼层组id为key，模型图层对象为value）
    private HashMap<Integer, FMModelLayer> modelLayers = new HashMap<Integer, FMModelLayer>();
    // 创建一个HashMap对象，用来存放设施图层（以楼层组id为key，设施图层对象为value）
    private HashMap<Integer, FMFacilityLayer> facilityLayers = new HashMap<Integer, FMFacilityLayer>();
    // 创建一个HashMap对象，用来存放外部模型图层（以楼层组id为key，外部模型图层对象为value）
    private HashMap<Integer, FMExternalModelLayer> externalModelLayers = new HashMap<Integer, FMExternalModelLayer>();
    // 创建一个HashMap对象，用来存放FMExtentLayer图层（以楼层组id为key，FMExtentLayer对象为value）
    private HashMap<Integer, FMExtentLayer> extentLayers = new HashMap<Integer, FMExtentLayer>();
    // 地面图层
    private HashMap<Integer, FMGroundLayer> groundLayers = new HashMap<Integer, FMGroundLayer>();
    // 标注图层
    private HashMap<Integer, FMLabelLayer> labelLayers = new HashMap<Integer, FMLabelLayer>();

    //创建一个LineLayer
    private FMLineLayer lineLayer;
    //创建一个FMLocationLayer用来添加位置标注图层
    private FMLocationLayer locationLayer;
    /**
     * Single dynamic layer shared by all groups; set on the first getFMDynamicLayer call and reset
     * to null by clearAll, so the next call builds a new one.
     */
    private FMDynamicLayer dynamicLayer;

    //创建一个HashMap对象用来存放每个楼层组中的图层集合
    private HashMap<Integer, ArrayList<FMLayer>> layersByGroup = new HashMap<Integer, ArrayList<FMLayer>>();

    //创建一个HashMap对象用来存放每个楼层组中的模型
    private HashMap<Integer, ArrayList<FMModel>> modelsByGroup = new HashMap<Integer, ArrayList<FMModel>>();

    // 用来传递map对象
    private final FMMap map;

    /**
     * 创建一个FMLayerProxy类
     *
     */
    protected FMLayerProxy(FMMap map) {
        // The map is read by the layer factories, the GL-thread handle creation, the group-id
        // check and the model queries.
        this.map = map;
    }


    /**
     * 创建一个Facility类型的{@link com.norbetor.android.map.layer.FMFacilityLayer FMFacilityLayer}对象
     * @param groupId 地图楼层的groupid
     * @return Facility类型的{@link com.norbetor.android.map.layer.FMFacilityLayer FMFacilityLayer}对象
     */
    public FMFacilityLayer getFMFacilityLayer(int groupId) {
        // No group-id check is done here, so any int yields a layer and a layersByGroup entry; the
        // factory result is cached and registered, but no handle is requested through
        // createLayerHandle.
        if (facilityLayers.get(groupId) == null) {
            FMFacilityLayer facilityLayer = FMFacilityLayer.getFMFacilityLayer(this.map, groupId);
            facilityLayers.put(groupId, facilityLayer);
            addLayerToGroup(groupId, facilityLayer);
        }
        return facilityLayers.get(groupId);
    }


    /**
     * 创建一个FMLineLayer类,线图层不区分楼层组，因此没有带groupId的getLineLayer方法
     *
     * @return
     */
    public FMLineLayer getFMLineLayer() {
        // Built once and never passed to addLayerToGroup, so getLayers does not include the line
        // layer for any group.
        if (lineLayer == null) {
            lineLayer = new FMLineLayer(0, map);
            createLayerHandle(lineLayer);
        }
        return lineLayer;
    }

    /**
     * 创建一个FMLocationLayer类
     *
     * @return
     */
    public FMLocationLayer getFMLocationLayer() {
        if (locationLayer == null) {
            // Unlike the line layer, the single location layer is added to every group.
            locationLayer = new FMLocationLayer(0, map, 1);
            // The handle request is queued first, then the layer is listed under each id that
            // getMapGroupIds returns at this moment; groups added later do not get it.
            createLayerHandle(locationLayer);
            addLayerToGroups(locationLayer);
        }
        return locationLayer;
    }

    /**
     * 创建一个FMDynamicLayer类
     *
     * @return
     */
    public FMDynamicLayer getFMDynamicLayer() {
        if (dynamicLayer == null) {
            // Built by its static factory instead of a constructor, then handled like the location
            // layer: handle queued and listed under every current group.
            dynamicLayer = FMDynamicLayer.getFMDynamicLayer(map);
            createLayerHandle(dynamicLayer);
            addLayerToGroups(dynamicLayer);
        }
        return dynamicLayer;
    }

    /**
     * 创建一个FMModelLayer类
     *
     * @param groupId 地图楼层的groupid
     * @return FMModelLayer对象
     */
    public FMModelLayer getFMModelLayer(int groupId) {
        // Ids outside the map's group range fail fast with UnsupportedOperationException before
        // anything is cached.
        if (!containsGroupId(groupId)) {
            throw new UnsupportedOperationException("FMModelLayer getFMModelLayer wrong, map is not contains this groupId");
        }
        // For example, the first call with groupId 1 builds the layer, caches it and adds it to
        // group 1's list; a second call finds the cached entry and returns the same object.
        if (modelLayers.get(groupId) == null) {
            FMModelLayer fmmodelLayer = FMModelLayer.getFMModelLayer(map, groupId);
            modelLayers.put(groupId, fmmodelLayer);
            addLayerToGroup(groupId, fmmodelLayer);
        }
        return modelLayers.get(groupId);
    }

    /**
     * 创建一个FMExternalModelLayer类
     *
     * @param groupId 地图楼层的groupid
     * @return FMExternalModelLayer对象
     */
    public FMExternalModelLayer getFMExternalModelLayer(int groupId) {
        if (!containsGroupId(groupId)) {
            throw new UnsupportedOperationException("FMExternalModelLayer getFMExternalModelLayer wrong, map is not contains this groupId");
        }
        // Same lazy build-cache-register steps as the model layer, with a separate cache so both
        // kinds can exist for one group.
        if (externalModelLayers.get(groupId) == null) {
            FMExternalModelLayer fmmodelLayer = FMExternalModelLayer.getFMExternalModelLayer(map, groupId);
            externalModelLayers.put(groupId, fmmodelLayer);
            addLayerToGroup(groupId, fmmodelLayer);
        }
        return externalModelLayers.get(groupId);
    }


    /**
     * 创建一个FMExtentLayer类
     *
     * @param groupId 地图楼层的groupid
     * @return FMExtentLayer对象
     */
    public FMExtentLayer getFMExtentLayer(int groupId) {
        if (!containsGroupId(groupId)) {
            throw new UnsupportedOperationException("FMExtentLayer getFMExtentLayer wrong, map is not contains this groupId");
        }
        // Extent layers follow the same pattern; the factory is trusted to return a non-null
        // layer, since a null result would be rebuilt on every call.
        if (extentLayers.get(groupId) == null) {
            FMExtentLayer fmExtentLayer = FMExtentLayer.getFMExtentLayer(map, groupId);
            extentLayers.put(groupId, fmExtentLayer);
            addLayerToGroup(groupId, fmExtentLayer);
        }
        return extentLayers.get(groupId);
    }


    /**
     * 创建一个FMGroundLayer类
     *
     * @param groupId 地图楼层的groupid
     * @return FMGroundLayer对象
     */
    public FMGroundLayer getFMGroundLayer(int groupId) {
        if (!containsGroupId(groupId)) {
            throw new UnsupportedOperationException("FMExtentLayer getFMExtentLayer wrong, map is not contains this groupId");
        }
        // Ground layers are checked against the group range and then built and cached like the
        // other factory-made layers.
        if (groundLayers.get(groupId) == null) {
            FMGroundLayer fmGroundLayer = FMGroundLayer.getFMGroundLayer(map, groupId);
            groundLayers.put(groupId, fmGroundLayer);
            addLayerToGroup(groupId, fmGroundLayer);
        }
        return groundLayers.get(groupId);
    }


    /**
     * 创建一个FMLabelLayer类
     *
     * @param groupId 地图楼层的groupid
     * @return FMLabelLayer对象
     */
    public FMLabelLayer getFMLabelLayer(int groupId) {
        // Like the facility getter, this skips the group-range check, so out-of-range ids still
        // create and register a layer.
        if (labelLayers.get(groupId) == null) {
            FMLabelLayer fmLabelLayer = FMLabelLayer.getFMLabelLayer(map, groupId);
            labelLayers.put(groupId, fmLabelLayer);
            addLayerToGroup(groupId, fmLabelLayer);
        }
        return labelLayers.get(groupId);
    }


    /**
     * 创建一个Image类型的{@link com.norbetor.android.map.layer.FMImageLayer FMImageLayer}对象
     * 并在添加Image类型图层时，将图层保存在该对象创建时的地图楼层组中
     *
     * @param groupId 地图楼层的groupid
     * @return Image类型的{@link com.norbetor.android.map.layer.FMImageLayer FMImageLayer}对象
     */
    public FMImageLayer getFMImageLayer(int groupId) {
        // The range check wraps the whole body, so an invalid id reaches the throw below without
        // touching any cache.
        if (containsGroupId(groupId)) {
            if (imageLayers.get(groupId) == null) {
                FMImageLayer layer = new FMImageLayer(this.map, groupId);
                createLayerHandle(layer);
                imageLayers.put(groupId, layer);
                addLayerToGroup(groupId, layer);
            }
            return imageLayers.get(groupId);
        }
        throw new UnsupportedOperationException("FMImageLayer creat wrong, map is not contains this groupId");
    }

    /**
     * 创建一个Text类型的{@link com.norbetor.android.map.layer.FMTextLayer FMTextLayer}对象
     * 并在添加Text类型图层时，将图层保存在该对象创建时的地图楼层组中
     *
     * @param groupId 地图楼层的groupid
     * @return Text类型的{@link com.norbetor.android.map.layer.FMTextLayer FMTextLayer}对象
     */
    public FMTextLayer getFMTextLayer(int groupId) {
        if (containsGroupId(groupId)) {
            // Text layers are built with a constructor and then need createLayerHandle to obtain
            // their native handle, the same as image layers.
            if (textLayers.get(groupId) == null) {
                FMTextLayer layer = new FMTextLayer(this.map, groupId);
                createLayerHandle(layer);
                textLayers.put(groupId, layer);
                addLayerToGroup(groupId, layer);
            }
            return textLayers.get(groupId);
        }
        throw new UnsupportedOperationException("FMTextLayer creat wrong, map is not contains this groupId");
    }

    /**
     * 创建一个Polygon类型的{@link com.norbetor.android.map.layer.FMPolygonLayer FMPolygonLayer}对象
     * 并在添加Polygon类型图层时，将图层保存在该对象创建时的地图楼层组中
     * @param groupId 地图楼层的groupid
     * @return Polygon类型的{@link com.norbetor.android.map.layer.FMPolygonLayer FMPolygonLayer}对象
     */
    public FMPolygonLayer getFMPolygonLayer(int groupId) {
        if (containsGroupId(groupId)) {
            // Polygon layers take the same path; their handle comes from the surface-layer native
            // call inside createLayerHandle.
            if (polygonLayers.get(groupId) == null) {
                FMPolygonLayer layer = new FMPolygonLayer(this.map, groupId);
                createLayerHandle(layer);
                polygonLayers.put(groupId, layer);
                addLayerToGroup(groupId, layer);
            }
            return polygonLayers.get(groupId);
        }
        throw new UnsupportedOperationException("FMPolygonLayer creat wrong, map is not contains this groupId");
    }

    /**
     * 清空所有图层
     */
    public void clearAll() {
        // Only Java-side references are dropped; after this, every getter builds a fresh layer on
        // its next call.
        imageLayers.clear();
        textLayers.clear();
        polygonLayers.clear();
        modelLayers.clear();
        facilityLayers.clear();
        extentLayers.clear();
        externalModelLayers.clear();
        groundLayers.clear();
        labelLayers.clear();
        layersByGroup.clear();
        // Emptying the model cache makes the next model query call loadModels again.
        modelsByGroup.clear();
        // The line, location and dynamic layers are dropped here, but native handles already
        // created for them are not released in this method.
        lineLayer = null;
        locationLayer = null;
        dynamicLayer = null;
    }

    /**
     * 按x、y、z轴的缩放比缩放图层
     *
     * @param layers 图层集合
     */
    public void zoom(ArrayList<FMLayer> layers, double xScale, double yScale, double zScale) {
        for (FMLayer layer : layers) {
            // Each scale factor is narrowed from double to float before the native call, so very
            // small differences can be lost.
            JniLayer.scale(layer.getLayerHandle(), (float) xScale, (float) yScale, (float) zScale);
        }
    }

    /**
     * 获取该楼层组中的所有图层
     *
     * @param groupId 地图楼层的groupid
     * @return 该楼层组中的所有图层
     */
    public ArrayList<FMLayer> getLayers(int groupId) {
        // Returns the stored list itself, or null when no layer has been registered for that group
        // yet.
        return layersByGroup.get(groupId);
    }

    /**
     * 查询该楼层组中的所有模型
     *
     * @param groupId 地图楼层的groupid
     * @return 该楼层组中的所有模型的集合
     */
    public ArrayList<FMModel> queryFMModels(int groupId) {
        // The cache is treated as unloaded while empty, so a map with no group ids triggers a
        // reload on every query.
        if (modelsByGroup.isEmpty()) {
            loadModels();
        }
        // Yields null for a group id that loadModels did not store; the returned list is the
        // cached one, so changes to it affect later queries.
        return modelsByGroup.get(groupId);
    }

    /**
     * 加载地图中所有楼层的模型数据
     */
    private void loadModels() {
        // getMapGroupIds is called again on each iteration, both for the bound and for the
        // element.
        for (int i = 0; i < map.getMapGroupIds().length; i++) {
            int groupId = map.getMapGroupIds()[i];
            ArrayList<FMModel> models = JniLayer.getModels(map.getViewHandle(),map.getDBHandle(), groupId);
            for (int j = 0; j < models.size(); j++) {
                // Each model gets the owning map attached before it is cached.
                models.get(j).setFMMap(map);
            }
            // A group id that appears twice in the array overwrites its earlier list.
            modelsByGroup.put(groupId, models);
        }
    }

    /**
     * 查询Fid为fid的模型
     *
     * @param fid 模型的fid
     * @return fid为fid的模型, 找不到返回null
     */
    public FMModel queryFMModelByFid(String fid) {
        // Traces the start of the lookup; the same end marker is logged whether or not a model is
        // found.
        FMLog.li("getmodelbyid--0");
        if (modelsByGroup.isEmpty()) {
            loadModels();
        }
        // Linear scan over all groups; HashMap value order is unspecified, so if two groups hold
        // the same FID which one is returned is not defined.
        for (ArrayList<FMModel> models : modelsByGroup.values()) {
            for (int i = 0; i < models.size(); i++) {
                FMModel model = models.get(i);
                // Compares the model's FID to the argument with equals, so a null fid never
                // matches a non-null FID and the method returns null.
                if (model.getFID().equals(fid)) {
                    FMLog.li("getmodelbyid--1");
                    return model;
                }
            }
        }
        FMLog.li("getmodelbyid--1");
        return null;
    }


    /**
     * 查询Fid为fid的外部模型
     *
     * @param fid 模型的fid
     * @return fid为fid的外部模型
     */
    public FMExternalModel queryFMExternalModelByFid(String fid) {
        // Goes straight to the native side each call, without using the model cache above.
        return JniLayer.getExternalModelWithFid(map.getViewHandle(), map.getDBHandle(), fid);
    }


    /**
     * Returns the ids of the external models that the native side finds in the zone given by
     * mapCoords for this group; the group id is passed through without the range check.
     */
    public ArrayList<String> queryFMExternalModelByZone(int groupId, ArrayList<FMMapCoord> mapCoords) {

        return JniLayer.getExternalModelIdsByZone(map.getDBHandle(), groupId, mapCoords);
    }



    /**
     * 判断地图实例是否包含给定的楼层组id
     *
     * @param groupId 地图楼层的groupid
     * @return 是否包含指定的楼层组id
     */
    private boolean containsGroupId(int groupId) {
        int[] groups = map.getMapGroupIds();
        // Only the first and last entries are compared, so the array must be non-empty and
        // ordered; with ids {1, 2, 5}, groupId 3 passes while 6 fails.
        return (groupId >= groups[0]) && (groupId <= groups[groups.length - 1]);
    }

    /**
     * 创建一个图层时，需要在OpenGL创建并获得引擎图层的handle
     *
     * @param target 图层对象
     */
    private void createLayerHandle(final FMLayer target) {
        // All native handle work runs inside this runnable on the map's GL batch, not in this
        // method, so the handle is set only once the runnable runs.
        this.map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // The instanceof chain picks the native creator by layer type; a type matched by
                // none skips handle creation and only refreshes the map.
                if (target instanceof FMLineLayer) {
                    FMLineLayer layer = (FMLineLayer) target;
                    //获取当前的显示状态
                    boolean isVisible = layer.isVisible;

                    // The line layer uses a get-or-create call that takes only the view handle,
                    // with no group id.
                    long lineHandle = JniLineLayer.getOrCreateLineLayer(map.getViewHandle());
                    // A zero handle means creation failed; returning here leaves the layer without
                    // a handle and skips updateMap.
                    if (lineHandle != 0) {
                        ((FMLineLayer) target).setLayerHandle(lineHandle);
                        //主动调用setVisible(boolean value)显示和隐藏线图层
                        ((FMLineLayer) target).setVisible(isVisible);
                    } else {
                        return;
                    }
                } else if (target instanceof FMImageLayer) {
                    FMImageLayer layer = (FMImageLayer) target;
                    //获取当前的显示状态
                    boolean isVisible = layer.isVisible;

                    // Image, text and polygon layers pass their own group id so the native layer
                    // is tied to that floor group.
                    long imgMarkerHandle = JniImageMarkerLayer.createImageMarkerLayer(map.getViewHandle(), layer.getLayerGroupId());
                    if (imgMarkerHandle != 0) {
                        ((FMImageLayer) target).setLayerHandle(imgMarkerHandle);
                        //主动调用setVisible(boolean value)显示和隐藏图片图层
                        ((FMImageLayer) target).setVisible(isVisible);
                    } else {
                        return;
                    }

                } else if (target instanceof FMLocationLayer) {
                    FMLocationLayer layer = (FMLocationLayer) target;
                    //获取当前的显示状态
                    boolean isVisible = layer.isVisible;

                    // The location layer's native creator takes only the view handle, like the
                    // line and dynamic layers.
                    long locationLayerHandle = JniLocationLayer.createLoactionLayer(map.getViewHandle());
                    if (locationLayerHandle != 0) {
                        ((FMLocationLayer) target).setLayerHandle(locationLayerHandle);
                        //主动调用setVisible(boolean value)显示和隐藏位置标注图层
                        ((FMLocationLayer) target).setVisible(isVisible);
                    } else {
                        return;
                    }

                } else if (target instanceof FMTextLayer) {
                    FMTextLayer layer = (FMTextLayer) target;
                    //获取当前的显示状态
                    boolean isVisible = layer.isVisible;

                    long fontHandle = JniTextLayer.createTextLayer(map.getViewHandle(), layer.getLayerGroupId());
                    if (fontHandle != 0) {
                        ((FMTextLayer) target).setLayerHandle(fontHandle);
                        //主动调用setVisible(boolean value)显示和隐藏文字图层
                        ((FMTextLayer) target).setVisible(isVisible);
                    } else {
                        return;
                    }
                } else if (target instanceof FMDynamicLayer) {
                    FMDynamicLayer layer = (FMDynamicLayer) target;
                    boolean isVisible = layer.isVisible;

                    // After the handle is set, visibility captured before creation is re-applied
                    // so the native layer matches the Java-side flag.
                    long dynamicHandle = JniDynamicLayer.createDynamicLayer(map.getViewHandle());
                    if (dynamicHandle != 0) {
                        layer.setLayerHandle(dynamicHandle);
                        layer.setVisible(isVisible);
                    } else {
                        return;
                    }
                } else if (target instanceof FMPolygonLayer) {
                    FMPolygonLayer layer = (FMPolygonLayer) target;
                    //获取当前的显示状态
                    boolean isVisible = layer.isVisible;

                    long surfaceHandle = JniSurfaceLayer.createLayer(map.getViewHandle(), layer.getLayerGroupId());
                    if (surfaceHandle != 0) {
                        ((FMPolygonLayer) target).setLayerHandle(surfaceHandle);
                        //主动调用setVisible(boolean value)显示和隐藏多边形图层
                        ((FMPolygonLayer) target).setVisible(isVisible);
                    } else {
                        return;
                    }
                }
                // Reached after a successful handle assignment, or for an unmatched type, so the
                // map redraws with the new layer.
                map.updateMap();
            }
        });
    }

    /**
     * 将图层添加进指定楼层组的集合中
     *
     * @param groupId 地图楼层的groupid
     * @param layer   图层对象
     */
    private void addLayerToGroup(int groupId, FMLayer layer) {
        // Keeps the group's layer list in sync with the per-kind caches; getLayers and zoom
        // callers depend on it.
        ArrayList<FMLayer> layersInGroup = layersByGroup.get(groupId);
        if (layersInGroup != null) {
            // Uses contains, so adding the same layer twice leaves a single entry.
            if (!layersInGroup.contains(layer)) {
                layersInGroup.add(layer);
            }
        } else {
            // First layer for this group: the list is created and stored.
            layersInGroup = new ArrayList<FMLayer>();
            layersInGroup.add(layer);
            layersByGroup.put(groupId, layersInGroup);
        }
    }

    /**
     * 将不分楼层组的图层添加进每个楼层组的集合中
     */
    private void addLayerToGroups(FMLayer layer) {
        // Iterates the group ids known now; each id gets the layer once because addLayerToGroup
        // skips duplicates.
        for (int groupId : map.getMapGroupIds()) {
            addLayerToGroup(groupId, layer);
        }
    }
}
