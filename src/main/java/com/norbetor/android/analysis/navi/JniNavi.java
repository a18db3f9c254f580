/*
 * Exposes static native entry points to the navigation engine. The Java side keeps no state, and
 * all work happens on long handles that come from initDIJ (an array) or initMultiDIJ and are
 * passed back on later calls. Route calls take a route handle, the constraint calls take a
 * database handle, and closeRC takes both to release resources. The class is package-private, so
 * only this package calls into the engine.
 */
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * 导航引擎接口
 */
class JniNavi {

    /** 根据坐标计算路径，结果写入 resultList */
    public native static int calcuRouteByCoords(long routeHandle, ArrayList<FMNaviResult> resultList);
    /**获取导航结果涉及的楼层ID*/
    public native static int[] getNaviGroups(long routeHandle);
    /**初始化*/
    public native static long[] initDIJ(String path);
    /**获取路径长度*/
    public native static double getRouteLengthEx(long routeHandle);

    /**
     * Unlike calcuRouteByCoords, which fills a list the caller supplies and returns an int, this
     * returns the result list directly.
     */
    public native static ArrayList<FMNaviResult> getNaviResults(long routeHandle);

    /**根据当前坐标更新导航线 */
    public native static void updateNaviLineByLocation(long[] handles,int groupId, FMMapCoord coord, int index, boolean bRealPos, boolean isNaviActivity);

    /**
     * Takes the database handle rather than the route handle, like pathConstraint and
     * pathConstraintWithRoad.
     */
    public native static double[] naviConstraint(long dbHandle, ArrayList<FMMapCoord> coords,
                                                 int fromGroupId, FMMapCoord fromCoord, FMMapCoord toCoord);

    public native static FMMapCoord pathConstraint(long dbHandle, int groupId, FMMapCoord fromCoord, FMMapCoord toCoord);

    /**道路约束：返回 {x, y, 路段编号, 路段长度, 路段级别}，无道路时返回null */
    public native static double[] pathConstraintWithRoad(long dbHandle, int groupId, FMMapCoord lastCoord, FMMapCoord currentCoord);

    /**计算路径的总接口 */
    public native static int calcuMixRouteEx(long routeHandle, int groupId1, FMMapCoord pos1, int groupId2, FMMapCoord pos2,
                                             int crossGroupPriority, int naviModule, boolean naviToDoor);

    /**清空导航资源 */
    public native static void closeRC(long routeHandle, long dbHandle);

    public native static void showAllPath(long viewHandle, String path, long layerHandle, int groupId);
    /**
     * Takes a handle array, as updateNaviLineByLocation does, rather than a single handle.
     */
    public native static void finishNaviLine(long[] handles);

    /**初始化多线路计算实例，返回句柄*/
    public native static long initMultiDIJ();

    /**多线路计算，返回FMNaviMultiRouteResult中的结果码*/
    public native static int routeCalculate(long multiHandle, long startHandle, int startGroupId, FMMapCoord startPos, int startUseEntrance,
                                            long endHandle, int endGroupId, FMMapCoord endPos, int endUseEntrance, int module);
}
