/*
 * Carries the parameters for one route calculation: a cross-group priority (default 0), the
 * navigation module (default MODULE_SHORTEST), and whether to route to a door (default false).
 * They match by name the crossGroupPriority, naviModule and naviToDoor arguments of
 * JniNavi.calcuMixRouteEx. The setters store values without checking them.
 */
package com.norbetor.android.analysis.navi;

/**
 * 路径规划时的设置
 */
public class FMRouteSetting {
    private int routeCrossGroupPriority = 0;
    private FMNaviAnalyser.FMNaviModule naviModule = FMNaviAnalyser.FMNaviModule.MODULE_SHORTEST;
    private boolean naviToDoor = false;

    /**
     * 设置导航计算时跨层分区的优先级，默认为0
     *
     * @param crossGroupPriority 跨层优先级
     */
    public void setRouteCrossGroupPriority(int crossGroupPriority) {
        this.routeCrossGroupPriority = crossGroupPriority;
    }

    public int getRouteCrossGroupPriority() {
        return routeCrossGroupPriority;
    }

    public void setNaviModule(FMNaviAnalyser.FMNaviModule naviModule) {
        this.naviModule = naviModule;
    }

    public FMNaviAnalyser.FMNaviModule getNaviModule() {
        return naviModule;
    }

    /**
     * 是否路径导航到门
     */
    public boolean isNaviToDoor() {
        return naviToDoor;
    }

    public void setNaviToDoor(boolean naviToDoor) {
        this.naviToDoor = naviToDoor;
    }
}
