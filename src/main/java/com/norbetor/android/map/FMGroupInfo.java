/*
 * Holds one layer group's metadata: an id fixed at construction, a name, alias, height and
 * description, and the list of its layer descriptors. Protected setters let code in this package
 * fill the object after it is built, and public getters read it back.
 */
package com.norbetor.android.map;

import java.util.ArrayList;

public class FMGroupInfo {
    
    /**
     * Starts as an empty list, so getGroupLayerCount returns 0 before setLayers is called.
     */
    private ArrayList<FMLayerInfo> layers = new ArrayList<FMLayerInfo>();

    private int             groupId;
    private String          groupName;
    private String          groupAlias;
    private float           groupHeight;
    private String          groupDesc;
    
    protected FMGroupInfo(int id){
        groupId = id;
    }
    
    protected void setGroupName(String name){
        groupName = name;
    }
    protected void setGroupAlias(String alias){
        groupAlias = alias;
    }
    protected void setGroupHeight(float height){
        groupHeight = height;
    }
    protected void setGroupDesc(String desc){
        groupDesc = desc;
    }
    protected void setLayers(ArrayList<FMLayerInfo> layers){
        // Keeps the caller's list object itself, so later changes to that list show up in this
        // group.
        this.layers = layers;
    }
    
    
    /**
     * 获取图层组层数
     * 
     * @return 图层组层数
     */
    public int getGroupLayerCount() {
        return layers.size();
    }
    
    /**
     * 获取图层组名
     * 
     * @return 图层组名
     */
    public String getGroupName() {
        return groupName;
    }
    
    /**
     * 获取图层组别名
     * 
     * @return 图层组别名
     */
    public String getGroupAlias() {
        return groupAlias;
    }
    
    /**
     * 获取图层组高度
     * 
     * @return 图层组高度
     */
    public float getGroupHeight() {
        return groupHeight;
    }

    
    public String getGroupDesc(){
        return groupDesc;
    }
    

    /**
     * 获取图层组中图层信息列表
     * 
     * @return 图层信息列表
     */
    public ArrayList<FMLayerInfo> getLayers() {
        // Returns the internal list, so adding or removing entries through it changes the count
        // this group reports.
        return layers;
    }

    
    /**
     * 获取图层组id
     * 
     * @return 图层组id
     */
    public int getGroupId(){
        return groupId;
    }
}
