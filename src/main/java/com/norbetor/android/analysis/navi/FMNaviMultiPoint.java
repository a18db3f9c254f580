package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 多线路计算点
 * FMNaviMultiPoint
 *
 */
public class FMNaviMultiPoint {
    /**
     * 导航分析器
     */
    private FMNaviAnalyser naviAnalyser;
    /**
     * 组ID
     */
    private int groupId;
    /**
     * 坐标
     */
    private FMMapCoord position;
    /**
     * 是否使用入口
     */
    private int useEntrance = 1;

    /**
     * Leaves analyser and position null; analyzeNavi dereferences both, so set them before
     * routing.
     */
    public FMNaviMultiPoint() {
    }

    /**
     * 多线路计算点
     *
     * @param pAnalyser
     * @param pGroupId
     * @param pCoord
     */
    public FMNaviMultiPoint(FMNaviAnalyser pAnalyser, int pGroupId, FMMapCoord pCoord) {
        // The coordinate is kept by reference, and analyzeNavi sets its z to 0.
        this.naviAnalyser = pAnalyser;
        this.groupId = pGroupId;
        this.position = pCoord;
    }

    /**
     * 获取导航分析器
     *
     * @return 返回导航分析器
     */
    public FMNaviAnalyser getNaviAnalyser() {
        return naviAnalyser;
    }

    /**
     * 获取组ID号
     *
     * @return 返回组ID号
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * 获取地图坐标
     *
     * @return 返回地图坐标
     */
    public FMMapCoord getPosition() {
        return position;
    }

    /**
     * 是否使用入口，1：对点的层值精确计算；0：较高的性能，推荐使用
     * <p>
     * 默认为1
     *
     * @return 返回是否使用入口
     */
    public int getUseEntrance() {
        return useEntrance;
    }

    /**
     * 设置导航分析
     *
     * @param pNaviAnalyser 导航分析器
     */
    public void setNaviAnalyser(FMNaviAnalyser pNaviAnalyser) {
        this.naviAnalyser = pNaviAnalyser;
    }

    /**
     * 设置组ID
     *
     * @param pGroupId 组ID号
     */
    public void setGroupId(int pGroupId) {
        this.groupId = pGroupId;
    }

    /**
     * 设置坐标
     *
     * @param pPosition 地图坐标
     */
    public void setPosition(FMMapCoord pPosition) {
        this.position = pPosition;
    }

    /**
     * 设置是否使用入口
     *
     * @param pUseEntrance 是否使用入口
     */
    public void setUseEntrance(int pUseEntrance) {
        // getUseEntrance describes only 0 and 1; the value goes to native routing unchanged.
        this.useEntrance = pUseEntrance;
    }
}
