/*
 * Static native bindings for two per-group layers, models and external models, each reached by a
 * map handle and group id. Reading models takes the layer handle plus a database handle. External
 * models are read with the external-model layer handle and a ground layer handle, and counts need
 * only the layer handle.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMModel;

import java.util.ArrayList;

class JniModelLayer {

    public static native long getFMModelLayer(long mapHandle,int groupId);

    public static native ArrayList<FMModel> getFMModels(long layerHandle, long dbHandle);

    public static native int getCount(long layerHandle);

    /**
     * 设置外部模型是否立即渲染
     * @param renderMode 1:立即渲染,0,不渲染，但是占位置
     */
    public static native void setRenderMode(long layerHandle, int renderMode);

    public static native long getFMExternalModelLayer(long mapHandle,int groupId);

    public static native ArrayList<FMExternalModel> getFMExternalModels(long mExternalModelHandle, long groundLayerHandle);

    /**
     * 获取外部模型个数
     */
    public static native int getExternalModelCount(long mExternalModelHandle);
}
