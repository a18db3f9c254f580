/*
 * Declares static native methods through which Java code reads and changes scene state in the
 * engine, identified by long handles for a database, view, group, heat map or filter. Handles
 * returned by calls such as createHeatMap and getKalman are passed back into later calls. A heat
 * map goes through create, add border, calculate and release in that order, and a filter handle
 * from getKalman is reused for each compute.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;
import java.util.ArrayList;

/**
 * 内部类，底层绘制引擎地图操作代理类
 */
class JniScene {

    public static native int getMapDataVersion(long dbHandle, String mapPath);

    public static native float[] getSceneScaleRange(long view, float[] scales);

    public static native FMMapStatus getFMMapStatues(long view);

    public static native FMMapInfo getFMMapInfo(long dbHandle);

    public static native void setSceneScaleRange(long view, float min, float max);

    /**
     * Takes the same group id array, space and focus values as JniView's multi-display calls.
     */
    public static native ArrayList<FMGroupStatus> getStatuesForGroups(long view, int[] groupIDs, float space, int focus);

    public static native void setMarkerAvoidancePriority(long view, int priority);

    /**
     * Works on a group handle rather than a view handle, as does alpha.
     */
    public static native void groupTranslate(long group, float x, float y, float z);

    public static native void alpha(long group, float a);

    /** 创建热力图，返回热力图句柄，失败为0 */
    public static native long createHeatMap();

    /** 以图层范围作为热力图的生成边界 */
    public static native void addHeatMapBorder(long heatMap, long extentLayer);

    /** 按热力因子与梯度生成热力纹理，失败返回-1 */
    public static native int calcuHeatMap(long view, int groupId, long heatMap,
                                          ArrayList<FMHeatFactor> factors, ArrayList<FMHeatColor> colors);

    /** 释放热力图 */
    public static native void realseHeatMap(long heatMap);

    /** 创建卡尔曼滤波器，返回句柄 */
    public static native long getKalman(int lenObserve, int lenState, double factorQ, double factorR);

    /** 卡尔曼滤波计算 */
    public static native FMMapCoord compute(long kalman, FMMapCoord prePoint, FMMapCoord curPoint);
}
