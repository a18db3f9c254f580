package com.norbetor.android.map;

import java.util.ArrayList;

/**
 * 内部类，底层绘制引擎地图操作代理类
 */
class JniScene {

    /**
     * Static native entry points. The long scene and view arguments are native handles, not Java
     * objects.
     */
    public static native int getMapDataVersion(long viewHandle, String mapPath);

    public static native float[] getSceneScaleRange(long scene, float[] scales);

    public static native FMMapStatus getFMMapStatues(long scene);

    public static native FMMapInfo getFMMapInfo(long scene);

    public static native void setSceneScaleRange(long scene, float min, float max);

    public static native ArrayList<FMGroupStatus> getStatuesForGroups(long scene, int[] groupIDs, float currentScale, int level);

    public static native void setMarkerAvoidancePriority(long scene, int priority);

    public static native void groupTranslate(long scene, float x, float y, float z);

    public static native void alpha(long scene, float a);

}
