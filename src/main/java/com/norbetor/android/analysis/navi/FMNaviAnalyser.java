/*
 * Computes indoor routes through a native routing library and turns them into per-group path
 * results and guidance text. The constructor opens two native handles: routing calls use the route
 * handle and position-constraint calls use the database handle. release() closes both handles and
 * sets them to zero, and the static cache lookup treats a zero handle as a dead analyser. Before
 * computing, each analyzeNavi overload and readMultiRouteResults clears the cached results and
 * text, stores the result code, then rebuilds naviResults. The length, group and text getters then
 * read that state, and the guidance text is built lazily the first time it is asked for after a
 * route.
 */
package com.norbetor.android.analysis.navi;

import android.content.Context;

import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.exception.FMObjectException;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMLineLayer;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 该类实现导航功能，根据起点、起点所在层、终点、终点所在层导航
 *
 */

public class FMNaviAnalyser {

    /**
     * Result codes returned by the analyzeNavi overloads and kept in routeResult; only
     * ROUTE_SUCCESS lets buildNaviResults, getNaviGroupIds and getSceneRouteLength read native
     * results.
     */
    public static class FMRouteCalcuResult {
        /**数据库出错, 应检查本地地图文件*/
        public static final int ROUTE_DATABASE_ERROR = -1;

        /**参数错误*/
        public static final int ROUTE_PARAM_ERROR = 0;

        /**路径规划成功*/
        public static final int ROUTE_SUCCESS = 1;

        /**数据指针错误*/
        public static final int ROUTE_FAILURE_NO_FMDBKERNEL = 2;

        /**起点、终点间距离过近*/
        public static final int ROUTE_FAILURE_TOO_CLOSE = 3;

        /**没有起点所在面的相关导航路网数据*/
        public static final int ROUTE_FAILURE_NO_START = 4;

        /**没有终点所在面的相关导航路网数据*/
        public static final int ROUTE_FAILURE_NO_END = 5;

        /**没有电梯（扶梯）进行跨楼路径分析*/
        public static final int ROUTE_FAILURE_NO_STAIR_FLOORS = 6;

        /**不支持跨层导航****/
        public static final int ROUTE_FAILURE_NOTSUPPORT_FLOORS = 7;

        /**不能计算*/
        public static final int ROUTE_FAILURE_CANNOT_CALCULATE = 8;

        /** 无法到达*/
        public static final int FMROUTE_FAILED_CANNOT_ARRIVE = 9;

        /** 没有楼梯到达*/
        public static final int FMROUTE_FAILED_NO_STAIR_ARRIVAL = 11;

        /** 终点不能到达*/
        public static final int FMROUTE_FAILED_NO_END_ARRIVAL = 12;

        /** 没有导航线*/
        public static final int FMROUTE_FAILED_OUTLINE = 13;

        /** 起点无门*/
        public static final int FMROUTE_FAILED_NO_DOOR_START = 14;

        /** 终点无门*/
        public static final int FMROUTE_FAILED_NO_DOOR_END = 15;

        /**
         * Any code without a case, such as 10 or the initial -2 held before the first route, falls
         * through to null, so callers must handle a null message.
         */
        public static String getErrorMsg (int errCode){
            switch (errCode) {
                case ROUTE_PARAM_ERROR:
                    return "失败，参数错误。";
                case ROUTE_SUCCESS:
                    return "路径规划成功。";
                case ROUTE_FAILURE_NO_FMDBKERNEL:
                    return "失败，数据指针错误。";
                case ROUTE_FAILURE_TOO_CLOSE:
                    return "失败，起点和终点太近了";
                case ROUTE_FAILURE_NO_START:
                    return "失败，没有起点所在楼层的navi数据";
                case ROUTE_FAILURE_NO_END:
                    return "失败，没有终点所在楼层的navi数据";
                case ROUTE_FAILURE_NO_STAIR_FLOORS:
                    return "失败，没有电梯（扶梯）进行跨楼路径分析";
                case ROUTE_FAILURE_NOTSUPPORT_FLOORS:
                    return "失败，不支持跨楼层路径分析。";
                case ROUTE_FAILURE_CANNOT_CALCULATE:
                    return "失败，不能计算";
                case FMROUTE_FAILED_CANNOT_ARRIVE:
                    return "失败，无法到达";
                case FMROUTE_FAILED_NO_STAIR_ARRIVAL:
                    return "失败，起点不可到达";
                case FMROUTE_FAILED_NO_END_ARRIVAL:
                    return "失败，终点不可到达。";
                case FMROUTE_FAILED_OUTLINE:
                    return "失败，没有导航线。";
                case FMROUTE_FAILED_NO_DOOR_START:
                    return "失败，没有起始门点。";
                case FMROUTE_FAILED_NO_DOOR_END:
                    return "失败，没有结束门点。";
                case ROUTE_DATABASE_ERROR:
                    return "数据库出错，检查本地地图文件";
            }
            return null;
        }
    }

    /**
     * Int values handed to the native route call as its cross-group priority; the FMNaviModule
     * overload of analyzeNavi always passes ROUTE_CGP_DEFAULT, while the FMRouteSetting overload
     * passes whatever the setting returns.
     */
    public static class FMRouteCrossGroupPriority {
        /**默认*/
        public static final int ROUTE_CGP_DEFAULT = 0;

        /**优先坐电梯**/
        public static final int ROUTE_CGP_LIFT_FIRST = 1;

        /**优先坐扶梯**/
        public static final int ROUTE_CGP_ESCALATOR_FIRST = 2;

        /**优先走楼梯**/
        public static final int ROUTE_CGP_STAIR_FIRST = 3;

        /**仅坐电梯**/
        public static final int ROUTE_CGP_LIFT_ONLY = 4;

        /**仅坐扶梯**/
        public static final int ROUTE_CGP_ESCALATOR_ONLY = 5;

        /**仅走楼梯**/
        public static final int ROUTE_CGP_STAIR_ONLY = 6;
    }

    /**
     * 导航类型
     *
     */
    public enum FMNaviModule
    {
        /**最短距离*/
        MODULE_SHORTEST(1),
        /**智能*/
        MODULE_BEST(2);

        private int module;

        private FMNaviModule(int lineMode)
        {
            module = lineMode;
        }

        /**
         * Returns the int passed to the native route call as its mode: 1 for MODULE_SHORTEST and 2
         * for MODULE_BEST.
         */
        public int getNaviModule()
        {
            return module;
        }
    }

    /**
     * Set from the map path in the constructor and used by FMNaviAnalyserCache as the key, so two
     * paths that yield the same id share one cache slot.
     */
    private String mapId = "";
    private int naviFlag = 0;
    //路径分析句柄
    AtomicLong routeHandle = new AtomicLong(0);
    //数据库句柄
    private AtomicLong dbHandle = new AtomicLong(0);
    // 多线路规划的起点、终点坐标
    FMMapCoord startCoord;
    /**
     * Within this class these are read only by readMultiRouteResults, which passes them to
     * buildNaviResults as the ends of the bridging segments, so they must be assigned before that
     * call.
     */
    FMMapCoord endCoord;
    // 路径分析结果缓存
    private ArrayList<FMNaviResult> naviResults = new ArrayList<FMNaviResult>(0);
    // 导航文本描述生成
    private NaviTextBuilder descriptionBuilder;
    // 地图点信息查询
    private FMSearchAnalyser searchAnalyser;
    // 导航文本是否已经产生
    private boolean descriptionBuilt = false;

    // 导航说明内容。
    private ArrayList<NaviInstruction> descriptionItems = new ArrayList<NaviInstruction>(0);
    // 导航文本描述
    private ArrayList<FMNaviDescriptionData> descriptionDataList = new ArrayList<FMNaviDescriptionData>(descriptionItems.size());

    //地图导航结果,也可通过该对象判断导航是否发生异常，比如导航过程中起点到终点距离过近时导航异常
    //成功可通过常量：FMRouteCalcuResult.ROUTE_SUCCESS 判断
    private int routeResult = -2;

    /**
     * The native init returns {route handle, db handle}. A zero in either is treated as failure,
     * and the constructor throws instead of returning a half-built analyser, closing the handles it
     * got. The search analyser and text builder are created only after both handles pass the check.
     */
    FMNaviAnalyser (String mapPath) throws FileNotFoundException, FMObjectException {
        long[] handles = JniNavi.initDIJ(mapPath);
        routeHandle.set(handles[0]);
        dbHandle.set(handles[1]);
        // Becomes true only after the last step succeeds, so an exception from the handle check,
        // the map id lookup or FMSearchAnalyser.initByPath lets the finally block close the
        // handles.
        boolean initialised = false;
        try {
            if(dbHandle.get() == 0 || routeHandle.get() == 0){
                throw new FMObjectException(FMNaviAnalyser.class, "fail to initialise the resource...");
            }
            mapId = FMMapHttpDataManager.getMapIdFromPath(mapPath);
            this.searchAnalyser = FMSearchAnalyser.initByPath(mapPath);
            descriptionBuilder = new NaviTextBuilder(searchAnalyser);
            initialised = true;
        } finally {
            if (!initialised && (routeHandle.get() != 0 || dbHandle.get() != 0)) {
                JniNavi.closeRC(routeHandle.get(), dbHandle.get());
                routeHandle.set(0);
                dbHandle.set(0);
            }
        }
    }


    /**
     * 根据已有对象初始化FMNaviAnalyser
     * @param map 已经初始化的FMMap的对象
     * @return FMNaviAnalyser 对象
     * @throws FileNotFoundException
     * @throws FMObjectException
     */
    public static FMNaviAnalyser init(FMMap map) throws FileNotFoundException, FMObjectException {
        // Skips the file-existence check that initByPath makes, and builds a new analyser without
        // touching the cache.
        return new FMNaviAnalyser(map.getCurrentMapPath());
    }

    /**
     * 根据地图ID初始化FMNaviAnalyser
     * @param mapId 地图ID
     * @return FMNaviAnalyser 对象
     * @throws FileNotFoundException
     * @throws FMObjectException
     */
    public static FMNaviAnalyser initById(String mapId) throws FileNotFoundException, FMObjectException {
        return FMNaviAnalyser.initByPath(FMMapHttpDataManager.getFMMapFilePath(mapId));
    }

    /**
     * 根据本地数据路径初始化FMNaviAnalyser
     * @param mapPath 地图本地路径
     * @return FMNaviAnalyser 对象
     * @throws FileNotFoundException
     * @throws FMObjectException
     */
    public static FMNaviAnalyser initByPath(String mapPath) throws FileNotFoundException, FMObjectException {
        // Checked before the native init so that a missing file surfaces as FileNotFoundException
        // rather than as zero handles.
        if(!new File(mapPath).exists()) throw new FileNotFoundException("can't find the map...");
        return new FMNaviAnalyser(mapPath);
    }

    /**
     * 根据本地数据路径从缓存中获得FMNaviAnalyser对象，若未查询到则重新初始化一个FMNaviAnalyser
     * @param mapPath 地图本地路径
     * @return FMNaviAnalyser 对象
     * @throws FileNotFoundException
     * @throws FMObjectException
     */
    public static FMNaviAnalyser getFMNaviAnalyserByPath(String mapPath) throws FileNotFoundException, FMObjectException {
        if(!new File(mapPath).exists()) throw new FileNotFoundException("can't find the map...");
        String fMapId = FMMapHttpDataManager.getMapIdFromPath(mapPath);
        FMNaviAnalyser analyser = FMNaviAnalyserCache.getFMNaviAnalyserCache().get(fMapId);
        // A cached analyser whose handles were zeroed by release() is replaced by a fresh one
        // under the same map id. Otherwise the same instance, with its last route and text, is
        // shared by every caller for that map.
        if(analyser == null || analyser.dbHandle.get()==0 || analyser.routeHandle.get() ==0){
            analyser = new FMNaviAnalyser(mapPath);
            FMNaviAnalyserCache.getFMNaviAnalyserCache().addAnalyser(analyser);
        }
        return analyser;
    }

    /**
     * 根据地图ID从缓存中获得FMNaviAnalyser，若未查询到则重新初始化一个FMNaviAnalyser
     * @param mapId 地图ID
     * @return FMNaviAnalyser 对象
     * @throws FileNotFoundException
     * @throws FMObjectException
     */
    public static FMNaviAnalyser getFMNaviAnalyserById(String mapId) throws FileNotFoundException, FMObjectException {
        return getFMNaviAnalyserByPath(FMMapHttpDataManager.getFMMapFilePath(mapId));
    }


    /**
     * 获取地图ID
     * @return 返回当前地图id
     */
    public String getMapId() {
        return mapId;
    }



    /**
     * Clears the result lists, the text builder and the search analyser on every call. It then
     * closes the native handles only if both are still non-zero, so a second call just logs and
     * returns.
     */
    public void release(){
        descriptionItems.clear();
        naviResults.clear();
        descriptionBuilder.clear();
        searchAnalyser.release();

        if (dbHandle.get()==0 || routeHandle.get() ==0){
            FMLog.i("FMNaviAnalyser#release", "already released...");
            return ;
        }

        // The handles are copied into locals and zeroed before closeRC, so from here on every
        // handle check in this class and in the cache lookup sees the analyser as released.
        final long routeHandleValue = routeHandle.get();
        final long dbHandleValue = dbHandle.get();
        routeHandle.set(0);
        dbHandle.set(0);
        JniNavi.closeRC(routeHandleValue,dbHandleValue);
    }

    /**
     * 多点多层路径分析计算，支持在一个面上的导航，也支持跨面导航
     *
     * @param startGroupId 起点楼层ID
     * @param start        起点坐标
     * @param endGroupId 终点楼层ID
     * @param end        终点坐标
     * @param module     路径计算模式
     * @return 导航结果
     */
    public int analyzeNavi(int startGroupId, FMMapCoord start, int endGroupId, FMMapCoord end, FMNaviModule module) {
        // Group ids below 1 or null coordinates return 0, which equals ROUTE_PARAM_ERROR; in that
        // case the earlier results, text and routeResult are left as they were.
        if (startGroupId < 1 || endGroupId < 1) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startGroupId or endGroupId ERROR");
            return 0;
        }
        if (start == null || end == null) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startPoint or endPoint is null");
            return 0;
        }

        //清空计算结果缓存
        naviResults.clear();
        // Resetting the description state forces getNaviDescription and getNaviDescriptionData to
        // rebuild text for the new route instead of returning the previous route's text.
        descriptionDataList.clear();
        descriptionBuilt = false;
        descriptionItems.clear();
        // Uses the default cross-group priority and passes false for the navigate-to-door flag,
        // which the FMRouteSetting overload takes from its setting instead.
        routeResult = JniNavi.calcuMixRouteEx(routeHandle.get(), startGroupId, start, endGroupId, end, FMRouteCrossGroupPriority.ROUTE_CGP_DEFAULT, module.getNaviModule(), false);
        // buildNaviResults reads routeResult, so it must run after the native call has stored it;
        // on failure naviResults stays the list cleared above.
        naviResults = buildNaviResults(start, end);
        return routeResult;
    }

    /**
     * 多点多层路径导航计算，支持在一个面上的导航，也支持跨面导航
     *
     * @param startGroupId 起点楼层ID
     * @param start        起点坐标
     * @param endGroupId 终点楼层ID
     * @param end        终点坐标
     * @param setting     路径计算模式
     * @return 导航结果
     */
    public int analyzeNavi(int startGroupId, FMMapCoord start, int endGroupId, FMMapCoord end, FMRouteSetting setting) {
        FMLog.li("FMNaviAnalyser-analyzeNavi-0");
        //先判断起点、终点坐标的正确性
        if (startGroupId < 1 || endGroupId < 1) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startGroupId or endGroupId ERROR");
            return 0;
        }
        if (start == null || end == null) {
            FMLog.le("FMNaviAnalyser analyzeNave ERROR", "startPoint or endPoint is null");
            return 0;
        }

        //清空计算结果缓存
        naviResults.clear();
        descriptionDataList.clear();
        descriptionBuilt = false;
        descriptionItems.clear();
        // Cross-group priority, mode and door flag all come from setting, so setting must not be
        // null.
        routeResult = JniNavi.calcuMixRouteEx(routeHandle.get(), startGroupId, start, endGroupId, end, setting.getRouteCrossGroupPriority(), setting.getNaviModule().getNaviModule(), setting.isNaviToDoor());
        naviResults = buildNaviResults(start, end);
        FMLog.li("FMNaviAnalyser-analyzeNavi-1");
        return routeResult;
    }

    /**
     * 根据坐标点集合计算路径
     *
     * @param coords 坐标数组集合
     * @return 导航结果
     */
    public int analyzeNavi(ArrayList<FMNaviResult> coords) {
        //清空计算结果缓存
        naviResults.clear();
        descriptionDataList.clear();
        descriptionBuilt = false;
        descriptionItems.clear();
        routeResult = JniNavi.calcuRouteByCoords(routeHandle.get(), coords);
        // coords must hold at least one result, and its first and last results must each hold at
        // least one point. The first point of the first result and the last point of the last
        // result become the start and end given to buildNaviResults.
        FMNaviResult lastResult = coords.get(coords.size() - 1);
        naviResults = buildNaviResults(coords.get(0).getPointList().get(0), lastResult.getPointList().get(lastResult.getPointList().size() - 1));
        return routeResult;
    }

    /**
     * 设置导航说明语言。
     * @param context 当前上下文环境
     * @param language 语种：'CH' 中文，'EN' 英文。
     * @return 成功返回 true，失败返回 false。
     */
    public boolean setNaviLanguage(Context context, String language) {
        if (null == descriptionBuilder) {
            FMLog.le("FMNaviAnalyser ERROR", "FMNaviAnalyser is not init");
            return false;
        }
        // Upper-casing lets 'ch' or 'en' pass the check, and the upper-cased code is what reaches
        // the builder.
        String lang = language.toUpperCase();
        if (!lang.equals("CH") && !lang.equals("EN")) {
            FMLog.le("FMNaviAnalyser setNaviLanguage ERROR", "language must equals 'CH' or 'EN'");
            return false;
        }
        return descriptionBuilder.setLanguage(context, lang);
    }

    /**
     * 获取导航结果
     * <p>导航结果为按分组划分的计算结果
     * @return 导航结果
     */
    public ArrayList<FMNaviResult> getNaviResults() {
        // ArrayList.clone is shallow: callers get their own list, so adding or removing entries
        // leaves the analyser's results untouched, but the FMNaviResult objects are shared.
        return (ArrayList<FMNaviResult>) naviResults.clone();
    }


    /**
     * 获取路径规划计算完毕后经过的组ID集合
     *
     * 该方法需在路径规划成功后调用，否则返回null
     * @return 导航分组结果
     */
    public  int[] getNaviGroupIds(){
        // routeResult starts at -2, which matches no result code, so this returns null until a
        // route has succeeded; after a failed route it returns null again even if an earlier route
        // succeeded.
        if(routeResult == FMRouteCalcuResult.ROUTE_SUCCESS){
            return JniNavi.getNaviGroups(routeHandle.get());
        }else{
            FMLog.le("调用 getNaviGroupIds() 错误", "确保该方法在路径规划成功之后调用");
        }
        return null;
    }

    /**
     * 将JNI产生的导航分段结果，按设计的接口产生导航结果
     * @param start 起点坐标
     * @param end 终点坐标
     * @return ArrayList<FMNaviResult> 对象，导航计算的结果容器
     */
    private ArrayList<FMNaviResult> buildNaviResults (FMMapCoord start, FMMapCoord end){
        // On failure the field is returned unchanged; every caller clears it beforehand, so a
        // failed route leaves an empty list.
        if(this.routeResult != FMRouteCalcuResult.ROUTE_SUCCESS)  return naviResults;

        // This local list shadows the field and becomes the new results once the caller assigns
        // it.
        ArrayList<FMNaviResult> naviResults = JniNavi.getNaviResults(routeHandle.get());
        if(naviResults.size()>0){
            FMNaviResult startResult = naviResults.get(0);
            // A first segment with only one point is preceded by a two-point bridge from the
            // requested start to that point, in the same group and built with 0.02 as its second
            // argument. The results therefore begin at the requested start coordinate.
            if(startResult.getPointList().size()==1){
                ArrayList<FMMapCoord> coords = new ArrayList<FMMapCoord>();
                coords.add(start);
                coords.add(startResult.getPointList().get(0));
                naviResults.add(0, new FMNaviResult(startResult.getGroupId(), 0.02, coords));
            }

            // The last entry is read after any insertion at index 0. For a native list holding one
            // single-point result A, the output is start→A, A, A→end, with both bridges added.
            FMNaviResult endResult = naviResults.get(naviResults.size()-1);
            if(endResult.getPointList().size()==1){
                ArrayList<FMMapCoord> coords = new ArrayList<FMMapCoord>();
                coords.add(endResult.getPointList().get(0));
                coords.add(end);
                naviResults.add(new FMNaviResult(endResult.getGroupId(), 0.02, coords));
            }
        }

        return naviResults;
    }

    /**
     * <p>获取导航路径的总长度</p>
     * @return 路径长度
     */
    public double getSceneRouteLength(){
        // Returns 0 instead of the native length when the last route did not succeed, including
        // before any route has been computed.
        if(routeResult != FMRouteCalcuResult.ROUTE_SUCCESS){
            FMLog.le("调用 getNaviGroupIds() 错误", "确保该方法在路径规划成功之后调用");
            return 0;
        }
        return JniNavi.getRouteLengthEx(routeHandle.get());
    }


    /**
     * 位置约束
     * @param groupId 分组id
     * @param currentCoord 当前坐标点
     * @return 矫正后的坐标点，无结果时返回当前坐标点
     */
    public FMMapCoord pathConstraint(int groupId, FMMapCoord currentCoord) {
        // Uses the database handle, so no route needs to have been computed; when the native side
        // finds nothing, the input coordinate is returned unchanged.
        FMMapCoord coord = JniNavi.pathConstraint(dbHandle.get(), groupId, new FMMapCoord(), currentCoord);
        if (coord == null) {
            return currentCoord;
        } else {
            return coord;
        }
    }


    /**
     * 道路约束：将当前坐标原地吸附到最近的道路上，并填写该路段的编号、长度和级别
     * @param groupId 分组id
     * @param lastCoord 上一个坐标点
     * @param currentCoord 当前坐标点，吸附后原地修改
     * @param road 所在路段，无道路时置为不可通行
     */
    public void pathConstraintWithRoad(int groupId, FMMapCoord lastCoord, FMMapCoord currentCoord, FMConstraintRoad road) {
        // The native result is {x, y, road id, road length, road rank}, or null without a road.
        double[] result = JniNavi.pathConstraintWithRoad(dbHandle.get(), groupId, lastCoord, currentCoord);
        // The road is marked before the null check. With no road it is flagged invalid, keeps its
        // old id, length and rank, and currentCoord stays where it was.
        road.setValid(result != null);
        if (result == null) {
            return;
        }
        // currentCoord is changed in place, so any other holder of the same object sees the
        // snapped position. The id and rank are truncated from double to int, and the length is
        // narrowed to float.
        currentCoord.x = result[0];
        currentCoord.y = result[1];
        road.setId((int) result[2]);
        road.setDistance((float) result[3]);
        road.setRank((int) result[4]);
    }

    /**
     * 读取多线路计算后本分析器所负责路段的结果，起终点取自 startCoord、endCoord
     */
    void readMultiRouteResults(boolean success) {
        // Same reset as analyzeNavi, but routeResult comes from the flag rather than a native
        // call. A false flag maps to ROUTE_FAILURE_CANNOT_CALCULATE, so buildNaviResults leaves
        // the cleared list.
        naviResults.clear();
        descriptionDataList.clear();
        descriptionBuilt = false;
        descriptionItems.clear();
        routeResult = success ? FMRouteCalcuResult.ROUTE_SUCCESS : FMRouteCalcuResult.ROUTE_FAILURE_CANNOT_CALCULATE;
        naviResults = buildNaviResults(startCoord, endCoord);
    }

    public void showAllPath(final FMMap map, final String path, final FMLineLayer layer, final int groupId) {
        if(null == map) {
            return;
        }
        // Returns at once when map is null; otherwise the native drawing and the map refresh are
        // handed to map.batchExecuteInGLThread as one Runnable.
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // updateMap follows the native call inside the same Runnable, so the refresh comes
                // after the path is drawn.
                JniNavi.showAllPath(map.getViewHandle(), path, layer.getLayerHandle(), groupId);
                map.updateMap();
            }
        });
    }

    /**
     * Passes straight to the native side on the database handle, with mapCoords placed before
     * groupId in the native argument order, and returns the native array unchanged.
     */
    public double[] naviConstraint(int groupId, ArrayList<FMMapCoord> mapCoords, FMMapCoord lastCoord, FMMapCoord currentCoord) {
        return JniNavi.naviConstraint(dbHandle.get(),  mapCoords, groupId, lastCoord, currentCoord);
    }

    /**
     * 获取 String 类型的导航引导文本。
     *
     * 依据 searchAnalyser 进行转换。
     * 必须在计算出导航路线以后才会获取导航引导文本。
     * @return 导航引导文本。
     */
    public ArrayList<String> getNaviDescription(){
        // With no route results this returns empty text without touching the builder.
        if(naviResults.isEmpty())
            return new ArrayList<String>(0);

        // The builder receives the results once per route, because every route call resets
        // descriptionBuilt to false.
        if(!descriptionBuilt)
        {
            descriptionBuilder.setNaviResults(naviResults);
            descriptionBuilt = true;
        }

        // Instructions are built only while descriptionItems is empty. Unlike
        // getNaviDescriptionData, this method does not rebuild when setNaviLanguage changes the
        // language after text already exists.
        if(descriptionItems.isEmpty()){
            ArrayList<NaviInstruction> items = descriptionBuilder.buildInstructions();
            // A null from the builder is passed on as null, leaving descriptionItems empty so that
            // the next call tries again.
            if(items == null) return null;
            descriptionItems = items;
        }

        ArrayList<String> descriptionList = new ArrayList<String>(descriptionItems.size());
        for (NaviInstruction item: descriptionItems){
            descriptionList.add(item.getText());
        }
        return descriptionList;
    }

    /**
     * 获取 FMNaviDescriptionData 类型的导航引导文本数据。
     *
     * 依据 searchAnalyser 进行转换。
     * 必须在计算出导航路线以后才会获取导航引导文本。
     * @see FMNaviDescriptionData 导航引导文本数据类。
     * @return 导航引导文本数据列表。
     */
    public ArrayList<FMNaviDescriptionData> getNaviDescriptionData(){
        if(naviResults.isEmpty())
            return new ArrayList<FMNaviDescriptionData>(0);

        if(!descriptionBuilt)
        {
            descriptionBuilder.setNaviResults(naviResults);
            descriptionBuilt = true;
        }

        // Rebuilds when either cache is empty or when the builder's selected language differs from
        // its usedLanguage, so the text follows a setNaviLanguage change made after an earlier
        // call.
        if(descriptionDataList.isEmpty() || descriptionItems.isEmpty() || !descriptionBuilder.getLanguage().equals(descriptionBuilder.usedLanguage))
        {
            ArrayList<NaviInstruction> items = descriptionBuilder.buildInstructions();
            // Cleared before the null check, so a failed build leaves both caches empty and the
            // next call retries.
            descriptionDataList.clear();
            if(items == null) {
                descriptionItems.clear();
                return null;
            }
            descriptionItems = items;

            for (NaviInstruction item: descriptionItems){
                FMNaviDescriptionData descriptionData = new FMNaviDescriptionData();
                // Each instruction's groupId becomes startGroupId, its floorId becomes endGroupId,
                // its direction becomes startDirection and its facilityName becomes endDirection.
                descriptionData.startGroupId = item.groupId;
                descriptionData.startCoord = item.startPoint;
                descriptionData.startDirection = item.direction;
                descriptionData.endGroupId = item.floorId;
                descriptionData.endCoord = item.endPoint;
                descriptionData.endDirection = item.facilityName;
                descriptionData.distance = item.distance;
                descriptionDataList.add(descriptionData);
            }
        }

        // Returns the cached list itself, not a copy, so changes made by the caller alter what
        // later calls return until the next rebuild.
        return descriptionDataList;
    }
}
