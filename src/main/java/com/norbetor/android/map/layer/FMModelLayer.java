/*
 * Exposes the models of one native model layer, found by group id, through a lazily filled Java
 * cache, and sets the layer's render mode. Lists and counts come from JniModelLayer until the
 * cache holds models, after which the cache answers. Taps and long presses on model nodes reach
 * the layer listener with the map attached.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMRenderMode;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;

import java.util.ArrayList;

/**
 * <b>类名称：</b> FMModelLayer<br>
 * <b>类描述：</b>模型图层<br>
 */

public final class FMModelLayer extends FMLayer {

    private ArrayList<FMModel> models = new ArrayList<>();
    /**
     * Starts as normal and changes only through setRenderMode; the getter does not ask native.
     */
    private FMRenderMode renderMode = FMRenderMode.RENDER_MODE_NORMAL;

    protected FMModelLayer(long handle) {
        super(null, handle);
    }

    protected FMModelLayer(final FMMap norbeTor, long handle, int groupId) {
        super(norbeTor, handle);
        this.groupId = groupId;
    }

    protected static FMModelLayer getFMModelLayer(final FMMap norbeTor, int groupId) {
        // Native returns 0 when the group has no model layer, and null is returned then.
        long layerHandle = JniModelLayer.getFMModelLayer(norbeTor.getViewHandle(), groupId);
        if(layerHandle == 0){
            return null;
        }
        return new FMModelLayer(norbeTor, layerHandle, groupId);
    }

    /**
     * 获取所有模型
     * @return 包含所有模型的集合
     */
    public ArrayList<FMModel> getAll() {
        // The cache is loaded from native only while empty, so models added through add() first
        // prevent the load, and an empty native result is fetched again next call. The cache
        // itself is returned.
        if(models.isEmpty()){
            ArrayList<FMModel> data = JniModelLayer.getFMModels(handle, map.getDBHandle());
            for(FMModel m : data){
                m.setFMMap(map);
                models.add(m);
            }
        }

        return models;
    }

    /**
     * 获取总数
     * @return 所有模型的总数
     */
    public int getCount() {
        if(this.handle == 0){
            return 0;
        }
        // Once cached, the list size is used instead of asking native.
        if(!models.isEmpty()){
            return models.size();
        }

        return JniModelLayer.getCount(handle);
    }

    /**
     * 设置模型图层渲染模式
     * @param renderMode 渲染模式，见{@link com.norbetor.android.map.FMRenderMode}
     */
    public void setRenderMode(FMRenderMode renderMode){
        this.renderMode = renderMode;
        // The mode goes to native at once on the calling thread, not through a GL task.
        JniModelLayer.setRenderMode(handle, renderMode.getMode());
        map.updateMap();
    }

    /**
     * 获取模型渲染模式
     * @return {@link FMRenderMode}
     */
    public FMRenderMode getRenderMode(){
        return this.renderMode;
    }

    @Override
    public void removeAll() {
    }

    protected void add(FMModel m){
        // contains matches by equals, so a cached model is not added twice.
        if(!models.contains(m)){
            m.setFMMap(map);
            models.add(m);
        }
    }

    @Override
    public boolean onGesture(final FMGesture g, Object obj, MotionEvent e1, MotionEvent e2,
                             float distanceX, float distanceY, float velocityX, float velocityY) {

        if(listener == null){
            return false;
        }

        FMNode model = (FMNode)obj;
        model.setFMMap(map);
        if (g == FMGesture.SINGLETAP) {
            return listener.onClick(model);
        } else if (g == FMGesture.LONGPRESS) {
            return listener.onLongPress(model);
        }
        return false;
    }
}
