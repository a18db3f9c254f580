package com.norbetor.android.map.layer;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMModel;

import java.util.ArrayList;

/**
 * Flags cross to native as ints here. For setVisible, 0 means invisible.
 */
class JniLayer {

    /**
     * 设置图层可见性
     * @param layerHandle 图层Handle 
     * @param visible 可见性，0代表不可见
     */
    public static native void setVisible(long layerHandle, int visible);

    /**
     * 获取图层可见性
     * @param layerHandle 图层Handle 
     * @return 可见性
     */
    public static native int getVisible(long layerHandle);

    /**
     * 按x、y、z轴缩放图层
     * @param layerHandle 图层Handle
     */
    public static native void scale(long layerHandle, float xScale, float yScale, float zScale);

    /**
     * 获取楼层组中的所有模型
     * @param viewHandle 视图Handle 
     * @param dbHandle 地图数据Handle 
     * @param groupId 楼层组id
     * @return 楼层组中的所有模型
     */
    public static native ArrayList<FMModel> getModels(long viewHandle, long dbHandle,
                                                      int groupId);

    /**
     * 获取楼层扩展图层
     * @param viewHandle 视图Handle 
     * @param groupId 楼层id 
     * @return 扩展图层指针
     */
    public static native long getFMExtentLayer(long viewHandle, int groupId);

    public static native FMExternalModel getExternalModelWithFid(long viewHandle, long dbHandle, String fId);
    /**
     * Takes an int group id and a coordinate list, and returns string ids.
     */
    public static native ArrayList<String> getExternalModelIdsByZone(long dbHandle, int groupId, ArrayList<FMMapCoord> coords);
}
