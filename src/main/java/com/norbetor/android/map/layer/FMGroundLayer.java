/*
 * Wraps a native layer obtained by createLayer for a group on the map view. The factory returns
 * null when native gives handle 0, and gestures are never consumed.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;

/**
 * 地面贴图图层
 */
public class FMGroundLayer extends FMLayer {

    /**
     * 构造方法
     *
     * @param fmMap
     * @param fmLayerHandle
     */
    protected FMGroundLayer(FMMap fmMap, long fmLayerHandle, int groupId) {
        // groupId is set after super, so getLayerGroupId reports it instead of the -1 default.
        super(fmMap, fmLayerHandle);
        this.groupId = groupId;
    }

    /**
     * 获取地图背景图层
     *
     * @param groupId
     * @return
     */
    protected static FMGroundLayer getFMGroundLayer(FMMap fmMap, int groupId) {
        long fmLayerHandle = JniGroundLayer.createLayer(fmMap.getViewHandle(), groupId);
        if (fmLayerHandle == 0) {
            return null;
        }
        return new FMGroundLayer(fmMap, fmLayerHandle, groupId);
    }

    /**
     * GestureHandler方法回调实现
     */
    @Override
    public boolean onGesture(FMGesture reason, Object object, MotionEvent event1, MotionEvent event2,
                             float distanceX, float distanceY, float velocityX, float velocityY) {
        // Always returns false, so no gesture reaches a listener through this layer.
        return false;
    }

}
