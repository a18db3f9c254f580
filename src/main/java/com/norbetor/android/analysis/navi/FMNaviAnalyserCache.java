/*
 * Keeps one FMNaviAnalyser per map id in a lazily created process-wide singleton, filled through
 * addAnalyser, which getFMNaviAnalyserByPath calls. remove hands ownership back to the caller,
 * while release and clear also close the analyser's native handles.
 */
package com.norbetor.android.analysis.navi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 综合路径分析类FMNaviAnalyser缓存管理，FMNaviAnalyser为耗时对象，重复开销无意义和耗时，
 * 因此对FMNaviAnalyser做缓存管理，方便快速查找。
 *
 */
public class FMNaviAnalyserCache {

    private static volatile FMNaviAnalyserCache instance = null;
    private HashMap<String, FMNaviAnalyser> analyserMap = new HashMap<String, FMNaviAnalyser>();

    FMNaviAnalyserCache(){}

    /**
     * 单例获取FMNaviAnalyser缓存对象
     * @return FMNaviAnalyserCache 对象
     */
    public static FMNaviAnalyserCache getFMNaviAnalyserCache() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the lock ensures that only one instance is created.
        if (null == instance) {
            synchronized (FMNaviAnalyserCache.class) {
                if (null == instance) {
                    instance = new FMNaviAnalyserCache();
                }
                return instance;
            }
        }else {
            return instance;
        }
    }

    /**
     * 添加FMNaviAnalyser对象到缓存中
     *
     * @param analyser 创建好的FMNaviAnalyser
     */
    void addAnalyser(FMNaviAnalyser analyser) {
        // Keyed by the analyser's map id; an existing entry under that id is replaced and is not
        // released here.
        instance.analyserMap.put(analyser.getMapId(), analyser);
    }


    /**
     * 判断当前缓存是否已经包含FMNaviAnalyser对象
     * @param mapId 地图Id
     * @return true 或者 false
     */
    public boolean isContainFMNaviAnalyser(String mapId) {
        return instance.analyserMap.containsKey(mapId);
    }

    /**
     * 从缓存中获得FMNaviAnalyser对象
     * @param mapId 地图ID
     * @return FMNaviAnalyser
     */
    public FMNaviAnalyser get(String mapId) {
        return instance.analyserMap.get(mapId);
    }


    /**
     * 从缓存中去除FMNaviAnalyser对象
     * @param mapId 地图ID
     * @return 被去除的FMNaviAnalyser，若缓存中不存在则返回null。
     */
    public FMNaviAnalyser remove(String mapId) {
        // remove only detaches the analyser without releasing it, so the caller must call its
        // release() or its native handles stay open.
        if (!instance.analyserMap.containsKey(mapId)){
            return null;
        }
        return instance.analyserMap.remove(mapId);
    }

    /**
     * 移除并释放指定mapId的FMNaviAnalyser
     * @param mapId FMNaviAnalyser对应的地图ID
     */
    public void release(String mapId){
        FMNaviAnalyser naviAnalyser = analyserMap.remove(mapId);
        if(naviAnalyser != null){
            naviAnalyser.release();
        }
    }

    /**
     * 释放并移除所有缓存中的FMNaviAnalyser对象
     */
    public void clear() {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // map.
        Iterator<Map.Entry<String, FMNaviAnalyser>> iterator = analyserMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FMNaviAnalyser> entry = iterator.next();
            FMNaviAnalyser naviAnalyser = entry.getValue();
            naviAnalyser.release();
            iterator.remove();
        }
    }
}
