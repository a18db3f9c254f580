/*
 * Wraps a native layer that is looked up by group id for a map view. The factory returns null when
 * the native lookup gives handle 0, and the layer never consumes gestures.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;

/**
 * 注记图层，控制文字注记的显示与隐藏
 */
public final  class FMExtentLayer extends FMLayer {

    protected FMExtentLayer(FMMap map, long handle, int groupId) {
        super(map, handle);
        this.groupId = groupId;
    }

    /**
     * 获取注记图层
     *
     * @param groupId
     * @return
     */
    protected static FMExtentLayer getFMExtentLayer(FMMap fmMap, int groupId) {
        long fmLayerHandle = JniLayer.getFMExtentLayer(fmMap.getViewHandle(), groupId);
        if (fmLayerHandle == 0) {
            return null;
        }
        return new FMExtentLayer(fmMap, fmLayerHandle, groupId);
    }


    /**
     * GestureHandler方法回调实现
     */

    @Override
    public boolean onGesture(FMGesture reason, Object object, MotionEvent event1, MotionEvent event2,
                             float distanceX, float distanceY, float velocityX, float velocityY) {
        // Returning false leaves every gesture to other handlers, and no listener is called.
        return false;
    }

}
