/*
 * Loads a fixed set of named border polygons from the asset fmd/gps_borders.json once, when the
 * singleton is first created. It then answers which border, if any, contains a given map
 * coordinate. Gson fills the nested classes by matching their field names to the JSON keys.
 */
package com.norbetor.android.wrapmv;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.google.gson.Gson;

/**
 * 室外导航，室内定位框管理类，将定位框的信息临时加载到内存，在导航定位的时候判断GPS所在地址的位置映射关系。
 */
public class FMLocateBorderManager {
    private FMLocateBorderCollection mBorderCollection = null;
    private static volatile FMLocateBorderManager mInstance = null;

    /**
     * 室内定位图管理
     */
    FMLocateBorderManager() {
        // The file is read only in the constructor, so a missing or unreadable file leaves the
        // collection null for the life of the instance, and contain then always returns null.
        byte[] bytes = FMMapSDK.getFMResourceManager().readAssetsFile("fmd/gps_borders.json");
        if (bytes != null) {
            String jsonStr = new String(bytes);

            Gson gson = new Gson();
            mBorderCollection = gson.fromJson(jsonStr, FMLocateBorderCollection.class);
            jsonStr = null;
            bytes = null;
        }
    }

    /**
     * 获得室内定位图管理的实例
     *
     * @return 室内定位图的实例。
     */
    public static FMLocateBorderManager instance() {
        if (mInstance == null) {
            synchronized (FMLocateBorderManager.class) {
                if (mInstance == null) {
                    mInstance = new FMLocateBorderManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 给定位置坐标判断所在位置。
     *
     * @param pCoord 坐标，包含x,y,z的配置。
     * @return 返回定位框的信息，没有返回null；
     */
    public FMLocateBorder contain(FMMapCoord pCoord) {
        if (mBorderCollection == null || mBorderCollection.borders == null) {
            return null;
        }

        // Borders are tested in file order and the first one that contains the point wins, so
        // where borders overlap the earlier entry is returned.
        for (FMLocateBorder border : mBorderCollection.borders) {
            if (FMMap.zoneContain(border.border_coords, pCoord)) {
                return border;
            }
        }

        return null;
    }

    /**
     * 表征室内定位框集合的数据结构
     */
    private static class FMLocateBorderCollection {
        public FMLocateBorder[] borders;
    }

    /**
     * 单个定位框数据结构
     */
    public static class FMLocateBorder {
        public String border_name;
        public String border_code;
        public double[] border_coords;
    }
}
