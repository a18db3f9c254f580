/*
 * Holds one search result as a type tag plus a key-value map, and its map methods pass straight
 * through to an internal HashMap. The type is either set directly or taken from an analysis
 * table's index. setData swaps in a whole row map, and every accessor after that reads that map.
 */
package com.norbetor.android.analysis.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 搜索分析结果
 */
public class FMSearchResult {

    private FMSearchResultType resultType;
    private HashMap<Object, Object> entries = new HashMap<>();


    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public Object put(Object key, Object value) {
        return entries.put(key, value);
    }

    public Object get(Object key) {
        return entries.get(key);
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return entries.containsValue(value);
    }

    public void putAll(Map<Object, Object> map) {
        entries.putAll(map);
    }

    public Object remove(Object key) {
        return entries.remove(key);
    }

    public void clear() {
        entries.clear();
    }

    public Set<Object> keySet() {
        // keySet and values are live views of the current map, so removing through them also
        // removes entries.
        return entries.keySet();
    }

    public Collection<Object> values() {
        return entries.values();
    }

    public FMSearchResultType getResultType() {
        return resultType;
    }

    public void setResultType(FMSearchResultType resultType) {
        this.resultType = resultType;
    }

    /**
     * 按结果所属的分析表设置结果类型
     */
    public void setTable(FMSearchAnalysisTable table) {
        // The table's index picks the enum constant by declaration order, so index 0 gives the
        // first FMSearchResultType. An index outside the constant count throws
        // ArrayIndexOutOfBoundsException.
        this.resultType = FMSearchResultType.values()[table.getTable()];
    }

    /**
     * 设置结果数据，即底层返回的一行
     */
    public void setData(HashMap<Object, Object> data) {
        // Keeps the caller's map itself, not a copy, so later changes on either side are shared.
        entries = data;
    }

}
