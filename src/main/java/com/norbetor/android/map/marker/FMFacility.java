/*
 * Holds the descriptive data of one facility node on the map: its type, position, English and
 * Chinese names, remark and layer group, next to the node handle inherited from FMNode. The
 * constructors and protected setters fill these values from within the package, and the public
 * getters only read them back. No native call is made here, so changing a field affects only this
 * Java object.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

public class FMFacility extends FMNode {

    /* 设施类型 */
    protected int facilityType;
    /* 地理中心点坐标 */
    protected FMMapCoord position;
    /* 英文名称 */
    protected String ename;
    /* 中文名称 */
    protected String name;
    /* 备注 */
    protected String remark;
    /**
     * Has no initializer, so it stays 0 until setGroupId is called.
     */
    protected int groupId;

    /**
     * Only the handle and node type are set here, so facilityType stays 0 and position, names and
     * remark stay null until set; toString then prints them as null.
     */
    protected FMFacility(long handle) {
        this.handle = handle;
        this.nodeType = FMNodeType.FMNODE_FACILITY;
    }

    /**
     * Used when type and position are known at creation; the names, remark and group still come
     * later through the setters.
     */
    protected FMFacility(long handle,int facilityType,FMMapCoord position){
        this.handle = handle;
        this.position = position;
        this.facilityType = facilityType;
        this.nodeType = FMNodeType.FMNODE_FACILITY;
    }

    /**
     * 设置所在图层handle
     * @param layerHandle 图层handle
     */
    protected void setLayerHandle(long layerHandle) {
        this.layerHandle = layerHandle;
    }

    protected void setEname(String ename) {
        this.ename = ename;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setRemark(String remark) {
        this.remark = remark;
    }

    protected void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getEname() {
        return ename;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public int getFacilityType() {
        return facilityType;
    }

    public FMMapCoord getPosition() {
        return position;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        return "FMFacility{" +
                "groupId=" + groupId +
                ", position=" + position +
                ", ename='" + ename + '\'' +
                ", name='" + name + '\'' +
                ", remark='" + remark + '\'' +
                ", facilityType=" + facilityType +
                '}';
    }
}
