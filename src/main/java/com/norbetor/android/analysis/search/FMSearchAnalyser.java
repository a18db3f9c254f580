/*
 * Runs searches over a map resource file through native calls, and holds the native handle that
 * every query passes in. Static factories build an analyser from a loaded map, a map id or a file
 * path. The by-path and by-id getters first look in the shared FMSearchAnalyserCache, and create
 * and store a new analyser only when none is cached or the cached one is released.
 * executeFMSearchRequest picks a native query from the request's table and concrete class, and
 * wrapResults turns each returned row into an FMSearchResult tagged with its table and group id.
 * After release the handle is zero, which the cache lookup treats as stale.
 */
package com.norbetor.android.analysis.search;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByIdRequest;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByKeywordRequest;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByPolygonRequest;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByTypeRequest;
import com.norbetor.android.analysis.search.facility.FMSearchFacilityByCircleRequest;
import com.norbetor.android.analysis.search.facility.FMSearchFacilityByTypeRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByCircleRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByIdRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByKeywordRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByMapCoordRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByTypeRequest;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.exception.FMObjectException;
import com.norbetor.android.map.FMLableField;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FMSearchAnalyser {

    /**
     * Native handle returned by initRC: non-zero while the resource is open, and set to zero by
     * release, which is how the cache lookup tells a released analyser from a live one.
     */
    private AtomicLong handle = new AtomicLong(0);
    /**
     * Map id derived from the file path in the constructor; it is the key this analyser is stored
     * under in FMSearchAnalyserCache.
     */
    private String mapId = "";

    /**
     * 静态初始化. 以地图当前加载的地图文件路径初始化
     */
    public static FMSearchAnalyser init(FMMap map) throws FMObjectException {
        // Unlike initByPath, this takes the map's current path without checking that the file
        // exists, and the new analyser is not placed in the cache.
        return new FMSearchAnalyser(map.getCurrentMapPath());
    }

    /**
     * 填入mapId初始化
     *
     * @param mapId 地图ID
     * @throws FileNotFoundException
     */
    public static FMSearchAnalyser initById(String mapId)
            throws FileNotFoundException, FMObjectException {
        // Resolves the id to a file path and reuses the existence check of initByPath; the result
        // is not cached, so each call opens a new native handle.
        return initByPath(FMMapHttpDataManager.getFMMapFilePath(mapId));
    }

    /**
     * 填入fmap路径地址初始化
     *
     * @param mapPath fmap路径地址
     * @throws FileNotFoundException
     */
    public static FMSearchAnalyser initByPath(String mapPath)
            throws FileNotFoundException, FMObjectException {
        // Fails early with FileNotFoundException so the native initialiser is never given a
        // missing path.
        if (!new File(mapPath).exists()) {
            throw new FileNotFoundException("can't find the map...");
        }
        return new FMSearchAnalyser(mapPath);
    }

    /**
     * 通过RC文件地址获取FMSearchAnalyser对象
     */
    public static FMSearchAnalyser getFMSearchAnalyserByPath(String mapPath)
            throws FileNotFoundException, FMObjectException {
        if (!new File(mapPath).exists()) {
            throw new FileNotFoundException("can't find the map...");
        }
        // The cache key is the map id taken from the path, the same id the constructor stores, so
        // an analyser built from this path is found again on the next call.
        FMSearchAnalyser analyser = FMSearchAnalyserCache
                .getFMSearchAnalyserCache()
                .get(FMMapHttpDataManager.getMapIdFromPath(mapPath));
        // A cached analyser whose handle is zero has been released; a fresh one is created, and
        // addAnalyser replaces the stale entry under the same map id.
        if (analyser == null || analyser.handle.get() == 0) {
            analyser = new FMSearchAnalyser(mapPath);
            FMSearchAnalyserCache.getFMSearchAnalyserCache()
                    .addAnalyser(analyser);
        }
        return analyser;
    }

    /**
     * 通过地图ID获取FMSearchAnalyser对象
     */
    public static FMSearchAnalyser getFMSearchAnalyserById(String mapId)
            throws FileNotFoundException, FMObjectException {
        return getFMSearchAnalyserByPath(FMMapHttpDataManager
                .getFMMapFilePath(mapId));
    }

    /**
     * create search analyser by rc file path
     *
     * @param mapPath rc file path
     * @throws FMObjectException
     */
    FMSearchAnalyser(String mapPath) throws FMObjectException {
        // The last argument, 1, is passed as vectorQueryMode; the auth string is the SHA-1 value
        // with the package name appended.
        handle.set(JniSearch.initRC(mapPath, FMMapSDK.getSDKKey(),
                FMMapSDK.getSha1Value() + FMMapSDK.getPackageName(), 1));
        // A zero handle from initRC means initialisation failed; throwing here means every
        // constructed analyser holds a non-zero handle until release.
        if (handle.get() == 0) {
            throw new FMObjectException(FMSearchAnalyser.class,
                    "fail to initialise the resource...");
        }
        mapId = FMMapHttpDataManager.getMapIdFromPath(mapPath);
    }

    /**
     * 根据搜索条件，指定表进行搜索
     *
     * @param request 搜索条件对象
     */
    public ArrayList<FMSearchResult> executeFMSearchRequest(
            FMSearchRequest request) {
        // Stays empty when the request's class matches no branch for its table, or when a polygon
        // request has too few points.
        ArrayList<FMSearchResult> results = new ArrayList<>();
        FMSearchAnalysisTable tableValue = request.getTable();
        // NONE is rejected before dispatch, so a request that never set a table throws
        // IllegalAccessError rather than returning an empty list.
        if (tableValue == FMSearchAnalysisTable.NONE) {
            throw new IllegalAccessError(
                    "executeFMSearchRequest\uff1athere's no table to analyze!");
        }

        switch (tableValue) {
            case FMMODEL:
                if (request instanceof FMSearchModelByIdRequest) {
                    FMSearchModelByIdRequest idRequest = (FMSearchModelByIdRequest) request;
                    // Id, type and keyword requests run one native query per group id and append
                    // the rows in group order; for example, group ids [1, 2] returning 3 and 2
                    // rows give 5 results, the first 3 tagged groupId 1. An empty group id list
                    // yields no results.
                    for (int groupId : idRequest.getGroupIds()) {
                        ArrayList<HashMap<Object, Object>> rets = JniSearch
                                .analyzeModelByFid(handle.get(), groupId,
                                        idRequest.getFID());
                        results.addAll(wrapResults(groupId, FMSearchAnalysisTable.FMMODEL, rets));
                    }
                } else if (request instanceof FMSearchModelByTypeRequest) {
                    FMSearchModelByTypeRequest typeRequest = (FMSearchModelByTypeRequest) request;
                    for (int groupId : typeRequest.getGroupIds()) {
                        ArrayList<HashMap<Object, Object>> rets = JniSearch
                                .analyzeModelType(handle.get(), groupId,
                                        typeRequest.getType());
                        results.addAll(wrapResults(groupId, FMSearchAnalysisTable.FMMODEL, rets));
                    }
                } else if (request instanceof FMSearchModelByKeywordRequest) {
                    FMLog.li("FMSearchAnalyser-executeFMSearchRequest-0");
                    FMSearchModelByKeywordRequest keywordRequest = (FMSearchModelByKeywordRequest) request;
                    // Only the NAME label-field mode passes false as the last argument to
                    // analyzeModelByKeyword; any other mode passes true. Both branches otherwise
                    // query every group the same way.
                    if (keywordRequest.getLableField().getMode() == FMLableField.NAME
                            .getMode()) {
                        for (int groupId : keywordRequest.getGroupIds()) {
                            ArrayList<HashMap<Object, Object>> rets = JniSearch
                                    .analyzeModelByKeyword(handle.get(),
                                            groupId,
                                            keywordRequest.getKeyword(),
                                            keywordRequest.isIgnoreCase(),
                                            false);
                            results.addAll(wrapResults(groupId, FMSearchAnalysisTable.FMMODEL, rets));
                        }
                    } else {
                        for (int groupId : keywordRequest.getGroupIds()) {
                            ArrayList<HashMap<Object, Object>> rets = JniSearch
                                    .analyzeModelByKeyword(handle.get(),
                                            groupId,
                                            keywordRequest.getKeyword(),
                                            keywordRequest.isIgnoreCase(),
                                            true);
                            results.addAll(wrapResults(groupId, FMSearchAnalysisTable.FMMODEL, rets));
                        }
                    }
                    FMLog.li("FMSearchAnalyser-executeFMSearchRequest-1");
                } else if (request instanceof FMSearchModelByCircleRequest) {
                    FMSearchModelByCircleRequest circleRequest = (FMSearchModelByCircleRequest) request;
                    ArrayList<HashMap<Object, Object>> rets = JniSearch
                            .analyzeModelByCircle(handle.get(),
                                    circleRequest.getGroupId(),
                                    circleRequest.getCenterCoord(),
                                    circleRequest.getRadius());
                    // Circle requests search a single group, so the wrapped list simply replaces
                    // the still-empty result list.
                    results = wrapResults(circleRequest.getGroupId(),
                            FMSearchAnalysisTable.FMMODEL, rets);
                } else if (request instanceof FMSearchModelByMapCoordRequest) {
                    // The models at the coordinate: a circle of radius 0 around it.
                    FMSearchModelByMapCoordRequest coordRequest = (FMSearchModelByMapCoordRequest) request;
                    results = wrapResults(coordRequest.groupId, FMSearchAnalysisTable.FMMODEL,
                            JniSearch.analyzeModelByCircle(handle.get(), coordRequest.groupId,
                                    coordRequest.getMapCoord(), 0));
                }
                break;
            case FMEXTERNALMODEL:
                if (request instanceof FMSearchExternalModelByIdRequest) {
                    FMSearchExternalModelByIdRequest idRequest = (FMSearchExternalModelByIdRequest) request;
                    for (int groupId : idRequest.getGroupIds()) {
                        ArrayList<HashMap<Object, Object>> rets = JniSearch
                                .analyzeExternalModelByFID(handle.get(),
                                        groupId, idRequest.getFid());
                        results.addAll(wrapResults(groupId,
                                FMSearchAnalysisTable.FMEXTERNALMODEL, rets));
                    }
                } else if (request instanceof FMSearchExternalModelByTypeRequest) {
                    FMSearchExternalModelByTypeRequest typeRequest = (FMSearchExternalModelByTypeRequest) request;
                    for (int groupId : typeRequest.getGroupIds()) {
                        ArrayList<HashMap<Object, Object>> rets = JniSearch
                                .analyzeExternalModelByType(handle.get(),
                                        groupId, typeRequest.getType());
                        results.addAll(wrapResults(groupId,
                                FMSearchAnalysisTable.FMEXTERNALMODEL, rets));
                    }
                } else if (request instanceof FMSearchExternalModelByKeywordRequest) {
                    FMSearchExternalModelByKeywordRequest keywordRequest = (FMSearchExternalModelByKeywordRequest) request;
                    for (int groupId : keywordRequest.getGroupIds()) {
                        ArrayList<HashMap<Object, Object>> rets = JniSearch
                                .analyzeExternalModelByKeyword(
                                        handle.get(), groupId,
                                        keywordRequest.getKeyword());
                        results.addAll(wrapResults(groupId,
                                FMSearchAnalysisTable.FMEXTERNALMODEL, rets));
                    }
                } else if (request instanceof FMSearchExternalModelByPolygonRequest) {
                    FMSearchExternalModelByPolygonRequest polygonRequest = (FMSearchExternalModelByPolygonRequest) request;
                    // A polygon needs at least three points; with fewer, the error is logged and
                    // the break leaves the switch, so an empty list is returned without a native
                    // call.
                    if (polygonRequest.getPoints().size() < 3) {
                        FMLog.le("FMSearchExternalModelByPolygonRequest ERROR", "points size at least 3");
                        break;
                    }
                    ArrayList<HashMap<Object, Object>> rets =
                            JniSearch.queryExternalModelInfoByPolygon(
                                    handle.get(), polygonRequest.getGroupId(), polygonRequest.getPoints());
                    results = wrapResults(polygonRequest.getGroupId(),
                            FMSearchAnalysisTable.FMEXTERNALMODEL, rets);
                }
                break;
            case FMFACILITY:
                if (request instanceof FMSearchFacilityByTypeRequest) {
                    FMSearchFacilityByTypeRequest typeRequest = (FMSearchFacilityByTypeRequest) request;
                    for (int groupId : typeRequest.getGroupIds()) {
                        ArrayList<HashMap<Object, Object>> rets = JniSearch
                                .analyzeFacilityByType(handle.get(), groupId,
                                        typeRequest.getType());
                        results.addAll(wrapResults(groupId, FMSearchAnalysisTable.FMFACILITY,
                                rets));
                    }
                } else if (request instanceof FMSearchFacilityByCircleRequest) {
                    FMSearchFacilityByCircleRequest circleRequest = (FMSearchFacilityByCircleRequest) request;
                    ArrayList<HashMap<Object, Object>> rets = JniSearch
                            .analyzeFacilityByCircle(handle.get(),
                                    circleRequest.getGroupId(),
                                    circleRequest.getCenterCoord(),
                                    circleRequest.getRadius());
                    results = wrapResults(circleRequest.getGroupId(),
                            FMSearchAnalysisTable.FMFACILITY, rets);
                }
                break;
            default:
        }
        return results;
    }

    public String getMapId() {
        return mapId;
    }

    /**
     * Exposes the raw native handle; zero means the analyser has been released.
     */
    public long getDBHandle() {
        return handle.get();
    }

    public void release() {
        FMLog.li("FMSearch_release-0");
        // Releasing twice is a logged no-op, since the first call left the handle at zero.
        if (handle.get() == 0) {
            FMLog.i("FMSearchAnalyser#release", "already released...");
            return;
        }
        long tmp = handle.get();
        // The handle is zeroed before closeRC so the cache and a repeated release see this
        // analyser as released; any later query passes a zero handle to the native layer.
        handle.set(0);
        JniSearch.closeRC(tmp);
        FMLog.li("FMSearch_release--1");
    }

    /**
     * 将底层返回的数据行包装为搜索结果，并写入所属的groupId
     */
    private ArrayList<FMSearchResult> wrapResults(int groupId,
                                                  FMSearchAnalysisTable table,
                                                  ArrayList<HashMap<Object, Object>> rets) {
        ArrayList<FMSearchResult> results = new ArrayList<>();
        for (HashMap<Object, Object> row : rets) {
            // Each native row is changed in place with a groupId entry so callers can tell which
            // group a result came from; rets must not be null, and an empty list gives an empty
            // result.
            row.put("groupId", groupId);
            FMSearchResult data = new FMSearchResult();
            data.setTable(table);
            data.setData(row);
            results.add(data);
        }
        return results;
    }


    /**
     * Looks up one element's coordinate by group and eid on the open handle; the facility and
     * external-model lookups below follow the same pattern.
     */
    public FMMapCoord getModelCoord(int groupId, int eid) {
        return JniSearch.getModelCoord(handle.get(), groupId, eid);
    }

    public FMMapCoord getFacilityCoord(int groupId, int eid) {
        return JniSearch.getFacilityCoord(handle.get(), groupId, eid);
    }

    public FMMapCoord getExternalModelCoord(int groupId, int eid) {
        return JniSearch.getExternalModelCoord(handle.get(), groupId, eid);
    }

    /**
     * Returns every model row in the group, wrapped and tagged like query results; getFacilities
     * and getExternalModel do the same for their tables.
     */
    public ArrayList<FMSearchResult> getModels(int groupId) {
        return wrapResults(groupId, FMSearchAnalysisTable.FMMODEL,
                JniSearch.getAllModel(handle.get(), groupId));
    }

    public ArrayList<FMSearchResult> getFacilities(int groupId) {
        return wrapResults(groupId, FMSearchAnalysisTable.FMFACILITY,
                JniSearch.getAllFacility(handle.get(), groupId));
    }

    public ArrayList<FMSearchResult> getExternalModel(int groupId) {
        return wrapResults(groupId, FMSearchAnalysisTable.FMEXTERNALMODEL,
                JniSearch.getAllExternalModel(handle.get(), groupId));
    }

    public String getGroupName(int groupId) {
        return JniSearch.queryGroupName(handle.get(), groupId);
    }

    public boolean isContainsNaviDataByFloorId(int groupId) {
        return JniSearch.queryNaviData(handle.get(), groupId);
    }

}
