/*
 * Keeps one process-wide map from map id to FMSearchAnalyser, created lazily by
 * getFMSearchAnalyserCache. FMSearchAnalyser's getters read and fill it. release and clear remove
 * entries and also close their native handles, while remove only drops the entry.
 */
package com.norbetor.android.analysis.search;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 支持缓存管理
 */
public class FMSearchAnalyserCache {
    /**
     * volatile so the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile FMSearchAnalyserCache instance = null;
    private HashMap<String, FMSearchAnalyser> analysers = new HashMap<>();

    FMSearchAnalyserCache() {
    }
    /**
     * 获取FMSearchAnalyser缓存对象
     *
     * @return 单例缓存对象
     */
    public static FMSearchAnalyserCache getFMSearchAnalyserCache() {
        if (null == instance) {
            synchronized (FMSearchAnalyserCache.class) {
                if (null == instance) {
                    instance = new FMSearchAnalyserCache();
                }
            }
            return instance;
        }
        return instance;
    }
    /**
     * 添加FMSearchAnalyser对象到缓存中
     *
     * @param searchAnalyser {@link FMSearchAnalyser}
     */
    void addAnalyser(FMSearchAnalyser searchAnalyser) {
        // Keyed by the analyser's map id; an existing entry under that id is replaced.
        instance.analysers.put(searchAnalyser.getMapId(), searchAnalyser);
    }

    /**
     * 判断mapId对应的FMSearchAnalyser对象是否在缓存中
     *
     * @param mapId 地图ID
     * @return 是否存在缓存中
     */
    public boolean isContainFMSearchAnalyser(String mapId) {
        return instance.analysers.containsKey(mapId);
    }

    /**
     * 从缓存中获取FMSearchAnalyser对象
     *
     * @param mapId 地图ID
     * @return {@link FMSearchAnalyser} 对象
     */
    public FMSearchAnalyser get(String mapId) {
        return instance.analysers.get(mapId);
    }

    /**
     * 从缓存中删除FMSearchAnalyser对象
     *
     * @param mapId 地图ID
     * @return 删除对象
     */
    public FMSearchAnalyser remove(String mapId) {
        return instance.analysers.remove(mapId);
    }

    /**
     * 释放FMSearchAnalyser底层对象
     *
     * @param mapId 地图ID
     */
    public void release(String mapId) {
        // An unknown map id does nothing.
        FMSearchAnalyser searchAnalyser = analysers.remove(mapId);
        if (null != searchAnalyser) {
            searchAnalyser.release();
        }
    }

    /**
     * 释放所有FMSearchAnalyser底层对象
     */
    public void clear() {
        // Removing through the iterator keeps the walk valid while entries are deleted, and each
        // analyser is released before its entry goes.
        Iterator<Map.Entry<String, FMSearchAnalyser>> iterator = analysers.entrySet().iterator();
        FMSearchAnalyser searchAnalyser = null;
        while (iterator.hasNext()) {
            searchAnalyser = iterator.next().getValue();
            searchAnalyser.release();
            iterator.remove();
        }
    }

}
