/*
 * Keeps a Java-side cache of external model markers for one layer, filled from native code on the
 * first getAll and extended by add. getMarker and getCount read through that cache, and removeAll
 * only empties it, so the next getAll reloads from native. Single taps and long presses on nodes
 * are passed to the layer's listener.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMNode;

import java.util.ArrayList;

/**
 * 外部模型图层
 */
public final class FMExternalModelLayer extends FMLayer {

    private ArrayList<FMExternalModel> markers = new ArrayList<FMExternalModel>();

    protected FMExternalModelLayer(long handle) {
        super(null, handle);
    }

    protected FMExternalModelLayer(FMMap map, long handle, int groupId) {
        super(map, handle);
        this.groupId = groupId;
    }

    /**
     * 获取外部模型图层
     *
     * @param groupId
     * @return
     */
    protected static FMExternalModelLayer getFMExternalModelLayer(FMMap fmMap, int groupId) {
        long fmLayerHandle = JniModelLayer.getFMExternalModelLayer(fmMap.getViewHandle(), groupId);
        if (fmLayerHandle == 0) {
            return null;
        }
        return new FMExternalModelLayer(fmMap, fmLayerHandle, groupId);
    }

    /**
     * 获取图层下全部标记点
     *
     * @return
     */
    public ArrayList<FMExternalModel> getAll() {
        // The cache is refilled only while it is empty, so if native returns no models, every call
        // asks native again. Each model gets the map set before it is cached.
        if (markers.isEmpty()) {
            ArrayList<FMExternalModel> all = JniModelLayer
                    .getFMExternalModels(handle, map.getDBHandle());
            for (FMExternalModel model : all) {
                model.setFMMap(map);
                markers.add(model);
            }
        }
        markers.trimToSize();
        return markers;
    }

    /**
     * 通过句柄值获取外部模型标记物
     *
     * @param handle
     * @return
     */
    public FMExternalModel getMarker(long handle) {
        // This is a linear search, and it may first trigger the lazy load through getAll.
        for (FMExternalModel e : getAll()) {
            if (e.getHandle() == handle) {
                return e;
            }
        }
        return null;
    }

    /**
     * 获取图层下外部模型标记物点数量
     *
     * @return
     */
    public int getCount() {
        if (handle == 0) {
            return 0;
        }
        // Once the cache is filled, the list size is used. Before that the native count is used,
        // so no load is triggered.
        if (!markers.isEmpty()) {
            return markers.size();
        }
        return JniModelLayer.getExternalModelCount(handle);
    }

    @Override
    public void removeAll() {
        markers.clear();
    }

    protected void add(FMExternalModel m) {
        // Duplicates by equals are skipped, so adding the same model twice keeps one entry.
        if (!markers.contains(m)) {
            m.setFMMap(map);
            markers.add(m);
        }
    }

    /**
     * GestureHandler方法回调实现
     */
    @Override
    public boolean onGesture(FMGesture reason, Object object, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY, float velocityX, float velocityY) {
        if (listener == null) {
            return false;
        }
        FMNode node = (FMNode) object;
        node.setFMMap(map);
        // The object must be an FMNode. Any gesture other than a single tap or a long press is not
        // handled and returns false.
        if (reason == FMGesture.SINGLETAP) {
            return listener.onClick(node);
        }
        if (reason == FMGesture.LONGPRESS) {
            return listener.onLongPress(node);
        }
        return false;
    }

}
