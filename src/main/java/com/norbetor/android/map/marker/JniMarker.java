/*
 * Declares static native calls into the map engine's marker code. The class has no fields, so all
 * state lives on the native side behind the long handle that every method takes first. Java marker
 * classes call these; FMTextMarker calls updatePositionTextMarker and updateText inside
 * map.batchExecuteInGLThread tasks, and only after checking that its handle is not 0.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 标注管理JNI接口
 */
public class JniMarker {

    public static native void setFMModelColor(long handle, int color);
    public static native int getFMModelColor(long handle);

    public static native void setRenderMode(long handle, int renderMode);

    /**
     * The selected, visible, masked and highlight flags cross as int, while setAlwaysShow takes a
     * boolean.
     */
    public static native void setSelected(long handle, int selected);

    public static native void setVisible(long handle, int visible);

    public static native void setMasked(long handle, int masked);
    public static native int getMasked(long handle);

    public static native void setHighlight(long handle, int highlight);
    public static native int getHighlight(long handle);

    /**
     * FMTextMarker passes its own handle and a new coordinate here, then asks the map to redraw.
     */
    public static native void updatePositionTextMarker(long handle, FMMapCoord coord);
    public static native void updateText(long handle, String content);

    public static native void updateHeightImageMarker(long handle, float height);
    public static native void updatePositionImageMarker(long handle, FMMapCoord coord);
    public static native void updateAngleImageMarker(long handle, float angle);
    /**
     * Sets position and angle in one native call instead of two separate ones.
     */
    public static native void updateImageMarkerPO(long handle, FMMapCoord coord, float angle);
    /**
     * The bitmap crosses as a plain Object, together with its width, height and a string key.
     */
    public static native void updateImageForImageMarker(long handle, Object bitmap,
                                                        int bitmapWidth,
                                                        int bitmapHeight,
                                                        String imageKey);
    public static native void updateImageMarkerSize(long handle, float width, float height);

    /**
     * 更新LocationMarker显示位置
     *
     * @param handle  句柄
     * @param groupID 地图组ID
     * @param floorID 楼层ID
     * @param coord   更新位置
     */
    public static native void updatePositionLocationMarker(long handle, int groupID, int floorID,
                                                           FMMapCoord coord);

    /**
     * 更新显示角度
     *
     * @param handle  句柄
     * @param orientation 更新角度
     */
    public static native void updateOrientationLocationMarker(long handle, float orientation);

    /**
     * 更新位置和角度
     *
     * @param handle  句柄id
     * @param groupID 地图组ID
     * @param floorID 楼层ID
     * @param orientation   角度参数
     * @param coord 位置参数
     */
    public static native void updateOPLocationMarker(long handle, int groupID, int floorID,
                                                     float orientation,
                                                     FMMapCoord coord);

    /**
     * The only method here that returns a boolean about a coordinate.
     */
    public static native boolean polygonContain(long handle, FMMapCoord coord);

    public static native void setAlwaysShow(long handle, boolean isAlwaysShow);

    /**
     * Dynamic marker updates mirror the location marker ones: a position with group and floor, an
     * orientation, or both in one call.
     */
    public static native void updatePositionDynamicMarker(long handle, int groupID, int floorID, FMMapCoord coord);

    public static native void updateOrientationDynamicMarker(long handle, float orientation);

    public static native void updateOPDynamicMarker(long handle, int groupID, int floorID, float orientation, FMMapCoord coord);
}
