/*
 * Caches FMGroup objects for one map and searches them linearly by group id. A miss asks
 * FMGroup.getFMGroup and stores the result if it is non-null and not already held.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.FMMap;

import java.util.ArrayList;

/**
 * 图层组代理类,用来维护FMLayer
 */
public final class FMGroupProxy {

    private final FMMap map;
    private ArrayList<FMGroup> groups = new ArrayList<FMGroup>();
    
    protected FMGroupProxy(FMMap map){
        this.map = map;
    }
    
    /**
     * 获取地图图层组
     * @param groupId
     * @return
     */
    public FMGroup getFMGroup(int groupId) {

        for (FMGroup fmGroup : groups) {
            if (groupId == fmGroup.getGroupId()) {
                return fmGroup;
            }
        }
        // A null result is not stored, so the next call for that id tries native again.
        FMGroup fmGroup = FMGroup.getFMGroup(map, groupId);
        addGroup(fmGroup);

        return fmGroup;
    }

    private void addGroup(FMGroup fmGroup) {
        if (null != fmGroup && !groups.contains(fmGroup)) {
            groups.add(fmGroup);
        }
    }
    
    /**
     * 清空缓存
     */
    public void clear() {
        groups.clear();
    }
    
}
