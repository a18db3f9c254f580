/*
 * Represents a native layer group as a handle plus a group id. Visibility is read and written
 * straight through native calls, and the FMGroupInfo is found lazily from the map info. Its layer
 * getters hand off to the map's layer proxy by group id. The factory shares one static instance,
 * which is replaced whenever the native handle differs.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.FMGroupInfo;
import com.norbetor.android.map.FMMap;

import java.util.Iterator;

/**
 * 图层组
 */
public final class FMGroup {
    
    protected static FMGroup sGroup = null;
    
    private  long handle = 0;
    private  int groupId;
    private  FMGroupInfo groupInfo = null;

    private FMMap map = null;
    
    protected FMGroup(long handle) {
        this(null, handle, 0);
    }

    protected FMGroup(FMMap map, long handle, int groupId) {
        this.map = map;
        this.handle = handle;
        this.groupId = groupId;
    }
    
    /**
     * 获取地图图层组
     * @param fmMap
     * @param groupId
     * @return
     */
    protected static FMGroup getFMGroup(FMMap fmMap, int groupId) {
        long fmLayerHandle = JniGroup.getFMGroup(fmMap.getViewHandle(),groupId);
        if (fmLayerHandle == 0) {
            return null;
        }
        // The cached object is reused only if its handle matches. Asking for group 1 (handle A)
        // and then group 2 (handle B) replaces it, and asking for group 1 again builds a new
        // object.
        if (sGroup == null || sGroup.handle != fmLayerHandle) {
            sGroup = new FMGroup(fmMap, fmLayerHandle, groupId);
        }
        return sGroup;
    }
 
    /**
     * 获取图层组句柄值
     *
     * @return
     */
    public long getHandle() {
        return handle;
    }
    
    /**
     *获取groupId
     */
    public int getGroupId() {
        return groupId;
    }
    
    /**
     * 获取图层组信息
     *
     * @return
     */
    public FMGroupInfo getGroupInfo() {
        // The search runs while no match has been found, so a missing group is looked up again on
        // each call and null is returned.
        if (groupInfo == null) {
            Iterator iterator = map.getFMMapInfo().getGroups().iterator();
            while (iterator.hasNext()) {
                FMGroupInfo info = (FMGroupInfo) iterator.next();
                if (info.getGroupId() == groupId) {
                    groupInfo = info;
                    break;
                }
            }
        }
        
        return groupInfo;
    }

    /**
     * 设置图层组是否可见
     *
     * @param isVisible
     */
    public void setVisible(boolean isVisible) {
        if (handle != 0) {
            int visible = 0;
            if (isVisible) {
                visible = 1;
            }
            // Runs on the caller's thread rather than being queued for the GL thread as
            // FMLayer.setVisible is, and it does not request a map update.
            JniLayer.setVisible(handle, visible);
        }
    }

    /**
     * 查询图层组是否可见
     *
     * @return
     */
    public boolean isVisible() {
        if (handle != 0) {
            int visible = JniLayer.getVisible(handle);
            // Native reports 1 for visible; any other value reads as hidden, and a zero handle
            // gives false.
            return visible == 1;
        }
        return false;
    }
    
    /**
     * 获取图层组下注记图层
     * @return
     */
    public FMExtentLayer getFMExtentLayer() {
        return map.getFMLayerProxy().getFMExtentLayer(groupId);
    }
    
    /**
     * 获取图层组下模型图层
     * @return
     */
    public FMModelLayer getFMModelLayer() {
        return map.getFMLayerProxy().getFMModelLayer(groupId);
    }

    /**
     * 获取图层组下地面标注图层
     * @return
     */
    public FMLabelLayer getFMLabelLayer() {
        return map.getFMLayerProxy().getFMLabelLayer(groupId);
    }

    /**
     * 获取图层组下功能标记物图层
     * @return
     */
    public FMFacilityLayer getFMFacilityLayer() {
        return map.getFMLayerProxy().getFMFacilityLayer(groupId);
    }

    /**
     * 获取图层组下其他模型标记物图层
     * @return
     */
    public FMExternalModelLayer getFMExternalModelLayer() {
        return map.getFMLayerProxy().getFMExternalModelLayer(groupId);
    }

}
