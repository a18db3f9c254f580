/*
 * Declares the static native methods that drive the engine's view: creating and releasing it,
 * sizing its viewport and density, themes and backgrounds, compass and watermark, camera moves,
 * zoom, rotation and tilt, picking, and screen/map coordinate conversion. Most calls take the long
 * view handle returned by createView, so createView must yield a nonzero handle before the rest
 * are used. FMMapRenderer shows the order: create the view, set viewport and DPI on each resize,
 * then call render once per frame.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;

import java.util.ArrayList;

/**
 * 内部类，底层绘制引擎Map视图代理类
 */
@SuppressWarnings("JniMissingFunction")
class JniView {

    /**
     * Returns 0 on failure, which FMMapRenderer checks; FMMapRenderer passes the map's hash code
     * as sceneId.
     */
    public static native long createView(int sceneId);

    public static native void clearMap(long view);

    /**
     * FMMapRenderer passes the device density here, the same factor it divides pixel sizes by
     * before setViewPort.
     */
    public static native void setScalePointPixel(long view, float pointPixel);

    /**
     * FMMapRenderer supplies width and height already divided by device density.
     */
    public static native void setViewPort(long view, float x, float y, float width, float height);

    public static native void setAllLoadFuc();

    public static native long[] initView(long view, long handle, long sceneHandle, String mapPath, String fmapPath, String themePath, int mode);

    public static native void registerCameraChangedCallback(long view, FMMap map);

    public static native void setBackgroundColor(long view, int color);

    public static native void addBackgroundImage(long view, Object bitmap);

    public static native void removeBackgroundImage(long view);

    public static native FMMapExtent getMapExtent(long viewHandle);

    public static native long createCompass(long view, String staticImagePath, String activeImagePath);

    /**
     * Needs the compass handle from createCompass together with the view handle.
     */
    public static native int[] getCompassSize(long view, long compass);

    /**
     * Takes only the compass handle, not the view.
     */
    public static native void setCompassPosition(long compass, float x, float y);

    public static native boolean addWaterMarker(long view, String marker);

    public static native int[] getWaterMartSize(long view);

    public static native void setWaterMartPosition(long view, float startX, float startY);

    public static native void setThemeDirectory(long view, String path);

    public static native boolean loadTheme(long view, long scene, String themePath);

    public static native void setMultiDisplay(long view, int[] groupIDs, int focus);

    public static native void setMultiDisplayWithSpace(long view, int[] groupIDs, float space, int focus);

    public static native void setMultiDisplayWithAlpha(long view, int[] groupIDs, float[] alphas, int focus);

    public static native void setMultiDisplayWithAlphaWithSpace(long view, int[] ids, float space, float[] alphas, int focus);

    public static native int getFocusGroupID(long view);

    public static native void updateCameraInfo(long view);

    /**
     * Called once per frame by FMMapRenderer, which skips screenshot and frame-time reporting when
     * this returns false.
     */
    public static native boolean render(long view);

    public static native void translate(long view, FMScreenCoord start, FMScreenCoord toPt);

    public static native void translateWithChangedMapCoord(long view, FMMapCoord change);

    public static native void translateTo(long view, FMMapCoord dstPoint);

    public static native FMMapCoord getMapCenter(long view);

    public static native void zoom(long view, float scale);

    public static native void setZoomLevelRange(long view, float min, float max);

    /**
     * Takes an array alongside the view and returns an array; getRulerRatioRange has the same
     * shape.
     */
    public static native float[] getZoomLevelRange(long view, float[] range);

    public static native void setZoomLevel(long view, float level);

    public static native float getZoomLevel(long view);

    public static native void setRulerRatioRange(long view, float min, float max);

    public static native float[] getRulerRatioRange(long view, float[] range);

    public static native void setRulerRatio(long view, float ratio);

    public static native float getRulerRatio(long view);

    /**
     * Called by FMMapRenderer on every resize, right after setViewPort.
     */
    public static native void setDPI(long view, float dpi);

    public static native void rotate(long view, float angle);

    public static native void incline(long view, float angle);

    public static native float getTiltAngle(long view);

    public static native float getRotateAngle(long view);

    public static native void setRotateAngle(long view, float angle);

    public static native void setInclineAngle(long view, float angle);

    /**
     * Returns a group id paired with a map coordinate for the screen point x, y.
     */
    public static native FMPickMapCoordResult pickMapCoor(long view, float x, float y);

    /**
     * Needs both the view and a database handle, and returns a plain Object whose runtime type
     * callers must check.
     */
    public static native Object pick(long view, long dbHandle, float x, float y);

    public static native void setProjection(long view, int type, float angle);

    /**
     * Takes an int flag rather than a boolean and a general handle rather than specifically a
     * view.
     */
    public static native void setVisible(long handle, int isVisible);

    public static native void fullScreen(long view);

    /**
     * Takes no handle at all, only an integer type.
     */
    public static native double getZValue(int type);

    public static native FMMapCoord toFMMapCoord(long view, int groupId, FMScreenCoord screenCoord);

    public static native FMScreenCoord toFMScreenCoord(long view, int groupId, int zType, FMMapCoord mapCoord);

    /**
     * Takes an explicit z value where toFMScreenCoord takes an integer z type.
     */
    public static native FMScreenCoord toFMScreenCoordByZValue(long view, int groupId, double zValue, FMMapCoord mapCoord);

    /**
     * Takes the scene handle first and the view second, the reverse of most calls.
     */
    public static native void release(long sceneHandle, long view);

    /**
     * Takes the scene handle rather than the view handle.
     */
    public static native void setRenderMode(long scene, int renderMode);

    public static native void enabledFrustumCull(long view, boolean enabled);

    /**
     * Returns floats from map coordinates, while setFitView takes geographic coordinates with
     * rotation, tilt and a point size and returns doubles.
     */
    public static native float[] setAdaptiveView(long view, ArrayList<FMMapCoord> coords);

    public static native double[] setFitView(long view, ArrayList<FMGeoCoord> coords, double rotate, float tilt, int pointSize);

    public static native void setTiltRange(long view, float min, float max);

    /** 加载有偏坐标转换数据，返回句柄，失败为0 */
    public static native long loadYPLocationInfoData(String path);

    /**
     * Uses the handle from loadYPLocationInfoData together with an id and an x/y pair.
     */
    public static native FMTotalMapCoord transformYP(long handle, long id, double x, double y);

    /** 设置节点关联资源，返回关联句柄 */
    public static native long setNodeAssociationResource(long view, String resourcePath);

    /**
     * Needs the association handle returned by setNodeAssociationResource and returns node handles
     * as boxed longs.
     */
    public static native ArrayList<Long> getAssociationNodesByNode(long association, long node);

    /**
     * Also takes the association handle from setNodeAssociationResource, here with a label handle,
     * and returns a single node handle.
     */
    public static native long getAssociationNodeHandleWithLabel(long association, long label);
}
