package com.norbetor.android.map.layer;

import android.os.Bundle;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGestureHandler;
import com.norbetor.android.map.event.OnFMNodeListener;

/***
 * 图层类，封装了包括设置高亮、设置是否可见，添加移除图层等基础操作
 */
public abstract class FMLayer implements FMGestureHandler {

    protected final FMMap map;
    /**
     * Marked volatile so a handle written on one thread is seen by tasks running on the GL thread.
     * A value of 0 means no native layer.
     */
    protected volatile long handle = 0;
    /**
     * Stays -1 until a subclass sets its group id.
     */
    protected int groupId = -1;
    protected boolean isVisible = true;
    
    protected  Bundle mBundle;
    
    /**
     * 构造方法
     *
     * @param fmMap
     * @param handle
     */
    protected FMLayer(FMMap fmMap, long handle) {
        this.map = fmMap;
        this.handle = handle;
    }
    
    /**
     * Does nothing by default; layers that keep a Java cache override it.
     */
    public void removeAll() {
        
    }

    /**
     * 返回图层句柄值
     *
     * @return
     */
    public final long getLayerHandle() {
        return handle;
    }

    /**
     * 获取图层组id
     *
     * @return id
     */
    public final int getLayerGroupId() {
        return groupId;
    }

    /**
     * 设置图层是否可见
     *
     * @param visible
     */
    public final void setVisible(final boolean visible) {
        // With no handle only the Java flag changes. Otherwise the native change runs later on the
        // GL thread, while the flag is updated at once.
        if (handle != 0) {
            map.batchExecuteInGLThread(new Runnable() {
                @Override
                public void run() {
                    // The native side takes 1 for visible and 0 for hidden.
                    int v = 0;
                    if (visible) {
                        v = 1;
                    }
                    JniLayer.setVisible(handle, v);
                    map.updateMap();
                }
            });
        }
        isVisible = visible;
    }

    /**
     * 查询图层是否可见
     *
     * @return
     */
    public final boolean isVisible() {
        if (handle != 0) {

            // Visible only when both the native state and the Java flag say so. The flag is left
            // as set, so a setVisible still waiting for the GL thread keeps its value.
            return JniLayer.getVisible(handle) == 1 && isVisible;
        }
        return isVisible;
    }


    /**
     * 图层拾取监听器
     */
    protected OnFMNodeListener listener = null;

    /**
     * 设置图层拾取监听
     *
     * @param listener
     */
    public final void setOnFMNodeListener(OnFMNodeListener listener) {
        this.listener = listener;
    }

    /**
     * 获取图层拾取监听器
     *
     * @return
     */
    public final OnFMNodeListener getOnFMNodeListener() {
        return listener;
    }
    
    
    /**
     * 附加内容，用于存放附加在FMLayer中的扩展信息
     * @param pBundle
     */
    public final void setBundle(Bundle pBundle) {
        mBundle = pBundle;
    }
    
    /**
     * 获取附加内容
     * @return Bundle
     */
    public final Bundle getBundle(){
        return  mBundle;
    }
}
