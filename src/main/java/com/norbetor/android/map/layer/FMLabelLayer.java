/*
 * Wraps a native text label layer for one group and loads its labels from native into a Java list
 * on the first getAll, keeping them there. Layers are equal when their handles match, gestures are
 * never consumed, and the label field mode is passed straight to native.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMLableField;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMLabel;

import java.util.ArrayList;

/**
 * 文字标注图层
 */
public final class FMLabelLayer extends FMLayer {

    private ArrayList<FMLabel> labels = new ArrayList<FMLabel>();

    protected FMLabelLayer(long handle) {
        super(null, handle);
    }

    protected FMLabelLayer(long handle, FMMap map, int groupId) {
        super(map, handle);
        this.groupId = groupId;
    }

    /**
     * 获取文字标注图层
     *
     * @param groupId
     * @return
     */
    protected static FMLabelLayer getFMLabelLayer(FMMap fmMap, int groupId) {
        long fmLayerHandle = JniTextLayer.getLabelLayer(fmMap.getViewHandle(), groupId);
        if (fmLayerHandle == 0) {
            return null;
        }
        return new FMLabelLayer(fmLayerHandle, fmMap, groupId);
    }


    /**
     * 获取图层下全部文字标注点
     *
     * @return
     */
    public ArrayList<FMLabel> getAll() {
        if (labels.isEmpty()) {
            // Each label is bound to the map and copied into the cache, and the native list is
            // cleared afterward. If native returns no labels, every call asks again.
            ArrayList<FMLabel> all = JniTextLayer.getAllLabel(handle);
            for (FMLabel label : all) {
                label.setFMMap(map);
                labels.add(label);
            }
            all.clear();
        }
        return labels;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FMLabelLayer)) {
            return false;
        }
        if (handle == ((FMLabelLayer) obj).getLayerHandle()) {
            return true;
        }
        return false;
    }

    /**
     * GestureHandler方法回调实现
     */
    @Override
    public boolean onGesture(FMGesture reason, Object object, MotionEvent event1, MotionEvent event2,
                             float distanceX, float distanceY, float velocityX, float velocityY) {

        // No listener is called for any gesture.
        return false;
    }

    /**
     * 设置字段名称
     *
     * @param model
     */
    protected void setLabelFiled(FMLableField model) {
        // Sends only the mode value of the field object, and the call is made on the caller's
        // thread.
        JniLabelLayer.setLabelFiled(handle, model.getMode());
    }

}
