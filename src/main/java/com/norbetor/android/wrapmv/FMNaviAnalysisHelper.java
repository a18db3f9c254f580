/*
 * Plans walking routes between a start and an end point that may lie on different maps, and
 * reports each outcome as an int pair: the route kind, then the result code. calculateRoute picks
 * one of three paths. When both points share a map id, it uses that map's single analyser. When
 * both are indoors on different maps, it runs two legs through the street map. Otherwise it makes
 * one multi-analyser call. The start, end and outside points, the route kind, and the list of map
 * ids the route may cross all live on the singleton, and getPathSportValues and the map-switch
 * checks read them after calculateRoute has run. The switch checks match GPS fixes against the
 * street map's roads; when the fix is close to or far from a rank-3 road, they search for a model
 * under it and write its related map id into the fix.
 */
package com.norbetor.android.wrapmv;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.analysis.navi.FMConstraintRoad;
import com.norbetor.android.analysis.navi.FMNaviAnalyser;
import com.norbetor.android.analysis.navi.FMNaviAnalyser.FMRouteCalcuResult;
import com.norbetor.android.analysis.navi.FMNaviMultiAnalyer;
import com.norbetor.android.analysis.navi.FMNaviMultiAnalyer.FMNaviMultiRouteResult;
import com.norbetor.android.analysis.navi.FMNaviMultiPoint;
import com.norbetor.android.analysis.navi.FMNaviResult;
import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.analysis.search.FMSearchResult;
import com.norbetor.android.analysis.search.model.FMSearchModelByMapCoordRequest;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.wrapmv.entity.FMExternalModelRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：封装到导航功能的辅助类。
 */
public class FMNaviAnalysisHelper {
	/**
	 * Route kinds, kept in mCalculatorRouteType and returned as element 0 of calculateRoute;
	 * getCalculateRouteReturnInfo reads kind 1 as single-analyser codes and any other kind as
	 * multi-route codes.
	 */
	public static final int FM_CALCULATE_ROUTE_IN_OUT_MAP = 2;
	public static final int FM_CALCULATE_ROUTE_IN_IN_MAP = 3;
	public static final int FM_CALCULATE_ROUTE_ONE_MAP = 1;
	/**
	 * Shared multi-map analyser, fetched once in the constructor, that runs every cross-map leg.
	 */
	private FMNaviMultiAnalyer mNaviMultiAnalyser;
	/**
	 * Volatile so the double-checked locking in instance() publishes a fully built helper.
	 */
	private static volatile FMNaviAnalysisHelper mNaviAnalysisHelper = null;
	// 起点
	private FMNaviMultiPoint mStartNaviMultiPoint;
	// 终点
	private FMNaviMultiPoint mEndNaviMultiPoint;
	// 街区数据的起点，或是终点。
	private FMNaviMultiPoint mOutsideNaviMultiPoint;
	// 提供给导航界面使用。路线中可能出现过的图层id
	private ArrayList<String> mMayPassedMapIdsInNavigation;

	/**
	 * Stays 0 until calculateRoute first reaches a routing branch; a parameter error leaves the
	 * previous value in place.
	 */
	private int mCalculatorRouteType;

	/**
	 * The three point objects are made once and later changed in place by the setters, so
	 * references returned by the getters see later updates.
	 */
	FMNaviAnalysisHelper() {
		mNaviMultiAnalyser = FMNaviMultiAnalyer.getFMNaviMultiAnalyer();

		mStartNaviMultiPoint = new FMNaviMultiPoint();
		mEndNaviMultiPoint = new FMNaviMultiPoint();
		mOutsideNaviMultiPoint = new FMNaviMultiPoint();
		// Capacity 3 matches the most ids one calculateRoute run adds: start map, street map and
		// end map.
		mMayPassedMapIdsInNavigation = new ArrayList<String>(3);
		mCalculatorRouteType = 0;
	}

	/**
	 * Double-checked lazy creation; later calls skip the lock.
	 */
	public static FMNaviAnalysisHelper instance() {
		if (mNaviAnalysisHelper == null) {
			synchronized (FMNaviAnalysisHelper.class) {
				if (mNaviAnalysisHelper == null) {
					mNaviAnalysisHelper = new FMNaviAnalysisHelper();
				}
			}
			return mNaviAnalysisHelper;
		} else {
			return mNaviAnalysisHelper;
		}
	}

	/**
	 * 设置起点
	 * 
	 * @param groupId
	 * @param pAnalyser
	 * @param position
	 */
	public void setStartNaviMultiPoint(int groupId, FMNaviAnalyser pAnalyser, FMMapCoord position) {
		// Updates the shared start object rather than replacing it, so earlier
		// getStartNaviMultiPoint references reflect these values.
		mStartNaviMultiPoint.setNaviAnalyser(pAnalyser);
		mStartNaviMultiPoint.setGroupId(groupId);
		mStartNaviMultiPoint.setPosition(position);
	}

	public FMNaviMultiPoint getStartNaviMultiPoint() {
		return mStartNaviMultiPoint;
	}

	/**
	 * 设置终点
	 * 
	 * @param groupId
	 * @param pAnalyser
	 * @param position
	 */
	public void setEndNaviMultiPoint(int groupId, FMNaviAnalyser pAnalyser, FMMapCoord position) {
		mEndNaviMultiPoint.setNaviAnalyser(pAnalyser);
		mEndNaviMultiPoint.setGroupId(groupId);
		mEndNaviMultiPoint.setPosition(position);
	}

	public FMNaviMultiPoint getEndNaviMultiPoint() {
		return mEndNaviMultiPoint;
	}

	public FMNaviMultiPoint getOutsideNaviMultiPoint() {
		return mOutsideNaviMultiPoint;
	}

	/**
	 * 返回值的第一个是路线计算类型，第二个是计算结果
	 * 
	 * @return int[2] 返回值
	 */
	public int[] calculateRoute() {
		// Cleared first so the list describes only this run; it stays empty when the parameters
		// are rejected.
		mMayPassedMapIdsInNavigation.clear();
		// Group id 0 counts as unset; any missing piece returns {1, ROUTE_PARAM_ERROR} without
		// running an analyser.
		if (mStartNaviMultiPoint.getGroupId() == 0 || mEndNaviMultiPoint.getGroupId() == 0 || mStartNaviMultiPoint.getPosition() == null
				|| mEndNaviMultiPoint.getPosition() == null || mStartNaviMultiPoint.getNaviAnalyser() == null ||
				mEndNaviMultiPoint.getNaviAnalyser() == null) {
			return new int[] { FM_CALCULATE_ROUTE_ONE_MAP, FMRouteCalcuResult.ROUTE_PARAM_ERROR };
		}
		int calculateRouteRet = 0;
		final String startMapId = mStartNaviMultiPoint.getNaviAnalyser().getMapId();
		final String endMapId = mEndNaviMultiPoint.getNaviAnalyser().getMapId();
		boolean isStartInside = Tools.isInsideMap(startMapId);
		boolean isEndInside = Tools.isInsideMap(endMapId);

		// A shared map id wins over the inside/outside checks, so two points on the street map
		// also route here with one analyser in shortest mode, and only that map id is recorded.
		if (startMapId.equals(endMapId)) {// 起点和终点在同一个分析器
			calculateRouteRet = mEndNaviMultiPoint.getNaviAnalyser().analyzeNavi(mStartNaviMultiPoint.getGroupId(),
																				 mStartNaviMultiPoint.getPosition(), mEndNaviMultiPoint.getGroupId(),
																				 mEndNaviMultiPoint.getPosition(), FMNaviAnalyser.FMNaviModule.MODULE_SHORTEST);
			mCalculatorRouteType = FM_CALCULATE_ROUTE_ONE_MAP;
			mMayPassedMapIdsInNavigation.add(mStartNaviMultiPoint.getNaviAnalyser().getMapId());
			return new int[] { FM_CALCULATE_ROUTE_ONE_MAP, calculateRouteRet };
		} else if (isStartInside && isEndInside) {// 室内到室内
			// The kind is set before delegating, so it reads 3 even when calculateRouteInIn fails.
			mCalculatorRouteType = FM_CALCULATE_ROUTE_IN_IN_MAP;
			return calculateRouteInIn();
		} else {// 室内到室外或者室外到室内 2个分析器
			// Here the map ids differ and at least one side is outside; the outside side gets
			// setUseEntrance(0), and when both are outside it is the start.
			if (!isStartInside) {
				mStartNaviMultiPoint.setUseEntrance(0);
			} else {
				mEndNaviMultiPoint.setUseEntrance(0);
			}
			mMayPassedMapIdsInNavigation.add(mStartNaviMultiPoint.getNaviAnalyser().getMapId());
			mMayPassedMapIdsInNavigation.add(mEndNaviMultiPoint.getNaviAnalyser().getMapId());
			calculateRouteRet = mNaviMultiAnalyser.analyzeNavi(mStartNaviMultiPoint, mEndNaviMultiPoint);
			mCalculatorRouteType = FM_CALCULATE_ROUTE_IN_OUT_MAP;
			return new int[] { FM_CALCULATE_ROUTE_IN_OUT_MAP, calculateRouteRet };
		}
	}

	/**
	 * Routes indoor to indoor in two legs: first from the start out to the street map, aimed at
	 * the end position, then from where that leg ends on the street map on to the end.
	 */
	private int[] calculateRouteInIn() {
		FMNaviAnalyser naviAnalyserByMapId = Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
		// Without a street-map analyser it returns {3, MULTIROUTE_FAILED_NO_NAVIDATAS}, and the
		// map id list stays empty.
		if (naviAnalyserByMapId == null) {
			return new int[] { FM_CALCULATE_ROUTE_IN_IN_MAP, FMNaviMultiRouteResult.MULTIROUTE_FAILED_NO_NAVIDATAS };
		}
		mOutsideNaviMultiPoint.setNaviAnalyser(naviAnalyserByMapId);
		mOutsideNaviMultiPoint.setUseEntrance(0);
		mOutsideNaviMultiPoint.setGroupId(Tools.OUTSIDE_MAP_GROUPID);
		// Uses the end position as a provisional target on the street map, so the first leg leaves
		// the building heading toward the destination.
		mOutsideNaviMultiPoint.setPosition(mEndNaviMultiPoint.getPosition());
		// 先从起点计算到街区地图
		int calculateRoute = mNaviMultiAnalyser.analyzeNavi(mStartNaviMultiPoint, mOutsideNaviMultiPoint);
		// A failed first leg returns its code; the second leg is not tried and no map ids are
		// recorded.
		if (calculateRoute != FMNaviMultiRouteResult.MULTIROUTE_SUCCESS) {
			return new int[] { FM_CALCULATE_ROUTE_IN_IN_MAP, calculateRoute };
		} else {
			// 取出路径中最后一个Naviresult的最后一个点
			ArrayList<FMNaviResult> naviResultInsideMap = getNaviPathResults(mStartNaviMultiPoint);
			FMNaviResult firstNaviResult = naviResultInsideMap.get(naviResultInsideMap.size() - 1);
			ArrayList<FMMapCoord> firstPointList = firstNaviResult.getPointList();
			FMMapCoord point = firstPointList.get(firstPointList.size() - 1);

			// The outside point is retargeted to that exit point and becomes the start of the
			// second leg.
			mOutsideNaviMultiPoint.setPosition(point);
			mOutsideNaviMultiPoint.setNaviAnalyser(Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID));
			mOutsideNaviMultiPoint.setGroupId(Tools.OUTSIDE_MAP_GROUPID);
			mOutsideNaviMultiPoint.setUseEntrance(0);
			// The second leg's code is returned, and the three map ids (start, street, end) are
			// recorded whether or not it succeeded.
			calculateRoute = mNaviMultiAnalyser.analyzeNavi(mOutsideNaviMultiPoint, mEndNaviMultiPoint);
			mMayPassedMapIdsInNavigation.add(mStartNaviMultiPoint.getNaviAnalyser().getMapId());// 起点图层
			mMayPassedMapIdsInNavigation.add(Tools.OUTSIDE_MAP_ID);
			mMayPassedMapIdsInNavigation.add(mEndNaviMultiPoint.getNaviAnalyser().getMapId());// 终点图层
			return new int[] { FM_CALCULATE_ROUTE_IN_IN_MAP, calculateRoute };
		}
	}

	public int getCalculatorRouteType() {
		return mCalculatorRouteType;
	}

	/**
	 * For example, {3, MULTIROUTE_FAILED_NO_NAVIDATAS} is looked up in the multi-route table,
	 * while {1, ROUTE_PARAM_ERROR} uses the single-analyser table.
	 */
	public String getCalculateRouteReturnInfo(int[] calculateRouteRet) {
		if (calculateRouteRet[0] == FM_CALCULATE_ROUTE_ONE_MAP) {
			return getCalculateNaviErrorInfo(calculateRouteRet[1]);
		} else {
			return getCalculateMultiNaviErrorInfo(calculateRouteRet[1]);
		}
	}

	/**
	 * 返回可能经过的地图ID
	 *
	 * @return
	 */
	public ArrayList<String> getMayPassedMapIdsInNavigation() {
		// Returns the field itself, so a later calculateRoute clears and refills the same list the
		// caller holds.
		return mMayPassedMapIdsInNavigation;
	}

	/**
	 * 获取经过某一个区域的结果集
	 * 
	 * @param groupIdForGetCoords
	 * @return
	 */
	final public ArrayList<FMMapCoord> getRouteCoordsInGroupByGroupId(ArrayList<FMNaviResult> pNaviResults,
			int groupIdForGetCoords) {
		// Returns the point list of the first result in the group that has more than 2 points;
		// shorter results are skipped, and with no match a new empty list is returned.
		for (FMNaviResult fmNaviResult : pNaviResults) {
			if (fmNaviResult.getGroupId() == groupIdForGetCoords) {
				if (fmNaviResult.getPointList().size() > 2) {
					return fmNaviResult.getPointList();
				}

			}
		}
		return new ArrayList<FMMapCoord>(0);
	}

	/**
	 * 往返路线，或者一段路经
	 * 
	 * @return
	 */
	final public ArrayList<FMNaviResult> getNaviPathResults(
			FMNaviMultiPoint currentNaviMultiPoint) {
		// Yields whatever the point's analyser holds from its most recent analysis.
		return currentNaviMultiPoint.getNaviAnalyser().getNaviResults();
	}

	/**
	 * One output object reused by every pathConstraintWithRoad call in the three GPS methods; each
	 * call overwrites rank and distance.
	 */
	private FMConstraintRoad mConstraintRoad = new FMConstraintRoad();

	/**
	 * 路线导航过程中，根据手机的定位所在，切换底图
	 * 
	 * @param lastPoint
	 * @param currentPoint
	 * @return
	 */
	public int dealSwitchInsideMapInNavigation(FMTotalMapCoord lastPoint, FMTotalMapCoord currentPoint) {
		// Switches to an indoor map when the fix is under MIN_POP_DISTANCE from a rank-3 road and
		// a model under the fix relates to a map on the planned route. It then writes that map id
		// into currentPoint and returns 2; otherwise it returns 1. Example: distance 3.2 with rank
		// 3 runs the search, while 6.0 returns 1.
		if (mOutsideNaviAnalyser == null) {
			mOutsideNaviAnalyser = Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
		}
		// 判断一下前后两点是否有关系。两点距离/程度
		mOutsideNaviAnalyser.pathConstraintWithRoad(currentPoint.getGroupId(), lastPoint.getMapCoord(),
				currentPoint.getMapCoord(), mConstraintRoad);
		// Rank and distance are read back from mConstraintRoad after the street analyser has
		// matched the two fixes to a road.
		int rank = mConstraintRoad.getRank();
		float distance = mConstraintRoad.getDistance();
		mConstraintRoad.getId();
		// 条件有些苛刻
		if (distance < MIN_POP_DISTANCE && rank == ROUTE_RANK) {
			if (mOutsideSearchAnalyser == null) {
				mOutsideSearchAnalyser = Tools.getFMSearchAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
			}
			FMSearchModelByMapCoordRequest fmSearchRequest = new FMSearchModelByMapCoordRequest(
					currentPoint.getGroupId(), currentPoint.getMapCoord());
			List<FMSearchResult> executeFMSearchRequest = mOutsideSearchAnalyser
					.executeFMSearchRequest(fmSearchRequest);
			for (FMSearchResult fmSearchResult : executeFMSearchRequest) {
				// The hit's "fid" value is the key into the SDK's external model relations; hits
				// with no relation are skipped.
				String fid = (String) fmSearchResult.get("fid");
				FMExternalModelRelation fmExternalModelRelation = FMMapSDK
						.getExternalModelRelations().get(fid);
				if (fmExternalModelRelation != null) {
					String relationMapId = fmExternalModelRelation.getMapId();
					// Only maps recorded by the last calculateRoute count, so a building off the
					// route does not trigger a switch.
					if (getMayPassedMapIdsInNavigation().contains(relationMapId)) {
						currentPoint.setMapId(fmExternalModelRelation.getMapId());
						return 2;// 切换地图检测到室内的地图
					}
				}
			}
		}
		return 1;
	}

	/**
	 * 室内到室外的时候使用
	 *
	 * @param lastPoint
	 * @param currentPoint
	 * @return
	 */
	public int dealSwitchOutsideMapInNavigation(FMTotalMapCoord lastPoint, FMTotalMapCoord currentPoint) {
		// Mirrors dealSwitchInsideMapInNavigation with the distance test reversed: the fix must be
		// more than MIN_POP_DISTANCE from a rank-3 road. The lookup and the return codes 2 and 1
		// are the same.
		if (mOutsideNaviAnalyser == null) {
			mOutsideNaviAnalyser = Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
		}
		// 判断一下前后两点是否有关系。两点距离/程度
		mOutsideNaviAnalyser.pathConstraintWithRoad(currentPoint.getGroupId(), lastPoint.getMapCoord(),
				currentPoint.getMapCoord(), mConstraintRoad);
		int rank = mConstraintRoad.getRank();
		float distance = mConstraintRoad.getDistance();
		mConstraintRoad.getId();
		// 条件有些苛刻
		if (distance > MIN_POP_DISTANCE && rank == ROUTE_RANK) {
			if (mOutsideSearchAnalyser == null) {
				mOutsideSearchAnalyser = Tools.getFMSearchAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
			}
			FMSearchModelByMapCoordRequest fmSearchRequest = new FMSearchModelByMapCoordRequest(
					currentPoint.getGroupId(), currentPoint.getMapCoord());
			List<FMSearchResult> executeFMSearchRequest = mOutsideSearchAnalyser
					.executeFMSearchRequest(fmSearchRequest);
			for (FMSearchResult fmSearchResult : executeFMSearchRequest) {
				String fid = (String) fmSearchResult.get("fid");
				FMExternalModelRelation fmExternalModelRelation = FMMapSDK
						.getExternalModelRelations().get(fid);
				if (fmExternalModelRelation != null) {
					String relationMapId = fmExternalModelRelation.getMapId();
					if (getMayPassedMapIdsInNavigation().contains(relationMapId)) {
						// 判断有没有这个区域，如果有的话，就切换，表明已经是室内了。
						currentPoint.setMapId(relationMapId);
						return 2;
					}
				}
			}
		}
		return 1;
	}

	/**
	 * 根据当前所在地图与吸附结果查询所在的室内地图
	 * 
	 * @param mapid
	 * @param lastPoint
	 * @param currentPoint
	 */
	public void dealGPS(String mapid, FMTotalMapCoord lastPoint, FMTotalMapCoord currentPoint) {
		// Chooses the distance test by the current map: indoors the fix must be more than 5 from a
		// rank-3 road, outdoors less than 5. It then calls queryInside, which does not check the
		// route's map list. The only effect is a possible setMapId on currentPoint.
		if (mOutsideNaviAnalyser == null) {
			mOutsideNaviAnalyser = Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
		}
		// 判断一下前后两点是否有关系。两点距离/程度
		mOutsideNaviAnalyser.pathConstraintWithRoad(currentPoint.getGroupId(), lastPoint.getMapCoord(),
				currentPoint.getMapCoord(), mConstraintRoad);
		int rank = mConstraintRoad.getRank();
		float distance = mConstraintRoad.getDistance();
		mConstraintRoad.getId();
		boolean insideMap = Tools.isInsideMap(mapid);
		if (insideMap) {
			if (distance > MIN_POP_DISTANCE && rank == ROUTE_RANK) {
				queryInside(currentPoint);
			}
		} else {// 室外
			if (distance < MIN_POP_DISTANCE && rank == ROUTE_RANK) {
				queryInside(currentPoint);
			}
		}
	}

	/**
	 * The first search hit that has a relation sets dest's map id and ends the loop; if none has
	 * one, dest is left unchanged.
	 */
	private void queryInside(FMTotalMapCoord dest) {
		if (mOutsideSearchAnalyser == null) {
			mOutsideSearchAnalyser = Tools.getFMSearchAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
		}
		FMSearchModelByMapCoordRequest fmSearchRequest = new FMSearchModelByMapCoordRequest(dest.getGroupId(),
				dest.getMapCoord());
		List<FMSearchResult> executeFMSearchRequest = mOutsideSearchAnalyser.executeFMSearchRequest(fmSearchRequest);
		for (FMSearchResult fmSearchResult : executeFMSearchRequest) {
			String fid = (String) fmSearchResult.get("fid");
			FMExternalModelRelation fmExternalModelRelation = FMMapSDK
					.getExternalModelRelations().get(fid);
			if (fmExternalModelRelation != null) {

				dest.setMapId(fmExternalModelRelation.getMapId());
				break;
			}

		}
	}

	/**
	 * Minutes are length divided by 60 m/min, hours are minutes / 60, and calories are hours times
	 * 160. Example: 1200 gives 20 min, 0.333 h and about 53.3 kcal. The result order is length,
	 * minutes, calories.
	 */
	public float[] getPathSportValues(FMNaviAnalyser pNaviAnalyser) {
		double sceneRouteLength = pNaviAnalyser.getSceneRouteLength();
		float routelength = (float) sceneRouteLength;
		// 时间
		float minutesUsage = routelength / SPEED_PER_MINUTE;
		float hoursUsage = minutesUsage / 60;
		float calorieUsage = hoursUsage * CALORIE_PER_HOUR;
		return new float[] { routelength, minutesUsage, calorieUsage };
	}

	/**
	 * Same formula, with the length taken from the last calculateRoute. One map uses the end
	 * analyser's length; indoor to indoor adds start, outside and end; a mixed route adds start
	 * and end; a failure gives zeros. Example: a mixed route with lengths 300 and 900 sums to
	 * 1200, which gives 20 min.
	 */
	public float[] getPathSportValues(int[] calculateRoute) {
		float routelength = 0f;
		if (calculateRoute[0] == FM_CALCULATE_ROUTE_ONE_MAP) {
			if (calculateRoute[1] == FMRouteCalcuResult.ROUTE_SUCCESS) {// 一个分析器
				routelength = (float) mEndNaviMultiPoint.getNaviAnalyser().getSceneRouteLength();// just
																									// endNaviResult
			} else {
				routelength = 0f;
			}
		} else {// 室内到室内，或室内到室外，或室外到室内
			if (calculateRoute[1] == FMNaviMultiRouteResult.MULTIROUTE_SUCCESS) {
				routelength = 0f;
				// Uses the stored kind rather than calculateRoute[0] to pick which analysers to
				// add; with a stored kind of 0 the length stays 0.
				if (mCalculatorRouteType == FM_CALCULATE_ROUTE_IN_IN_MAP) {
					routelength += (float) mStartNaviMultiPoint.getNaviAnalyser().getSceneRouteLength();
					routelength += (float) mOutsideNaviMultiPoint.getNaviAnalyser().getSceneRouteLength();
					routelength += (float) mEndNaviMultiPoint.getNaviAnalyser().getSceneRouteLength();
				} else if (mCalculatorRouteType == FM_CALCULATE_ROUTE_IN_OUT_MAP) {
					routelength += (float) mStartNaviMultiPoint.getNaviAnalyser().getSceneRouteLength();
					routelength += (float) mEndNaviMultiPoint.getNaviAnalyser().getSceneRouteLength();
				}
			} else {
				routelength = 0f;
			}
		}
		// 时间
		float minutesUsage = routelength / SPEED_PER_MINUTE;
		float hoursUsage = minutesUsage / 60;
		float calorieUsage = hoursUsage * CALORIE_PER_HOUR;
		return new float[] { routelength, minutesUsage, calorieUsage };
	}

	/**
	 * Maps multi-route codes to messages; any code not listed, including success, keeps the
	 * starting message.
	 */
	private final String getCalculateMultiNaviErrorInfo(int errorInfo) {
		String calculateRouteRetInfo = "\u8def\u5f84\u89c4\u5212\u6210\u529f";
		switch (errorInfo) {
		case FMNaviMultiRouteResult.MULTIROUTE_FAILED_ERROR_PARA:
			calculateRouteRetInfo = "\u53c2\u6570\u9519\u8bef";
			break;
		case FMNaviMultiRouteResult.MULTIROUTE_FAILED_NO_NAVIDATAS:
			calculateRouteRetInfo = "\u6ca1\u6709\u5bfc\u822a\u6570\u636e";
			break;
		case FMNaviMultiRouteResult.MULTIROUTE_FAILED_CANNOT_ARRIVE:
			calculateRouteRetInfo = "\u4e0d\u80fd\u5230\u8fbe";
			break;
		default:
			break;
		}
		return calculateRouteRetInfo;
	}

	/**
	 * Maps single-analyser codes to messages; two floor-related codes share one message, and codes
	 * not listed keep the starting message.
	 */
	private final String getCalculateNaviErrorInfo(int errorInfo) {
		String calculateRouteRetInfo = "\u8def\u5f84\u89c4\u5212\u6210\u529f";
		switch (errorInfo) {
		case FMRouteCalcuResult.ROUTE_PARAM_ERROR:
			calculateRouteRetInfo = "\u5bfc\u822a\u53c2\u6570\u51fa\u9519";
			break;
		case FMRouteCalcuResult.ROUTE_FAILURE_NO_FMDBKERNEL:
			calculateRouteRetInfo = "\u5e95\u5c42\u5e93\u6307\u9488\u9519\u8bef";
			break;
		case FMRouteCalcuResult.ROUTE_DATABASE_ERROR:
			calculateRouteRetInfo = "\u6570\u636e\u5e93\u51fa\u9519";
			break;
		case FMRouteCalcuResult.ROUTE_FAILURE_TOO_CLOSE:
			calculateRouteRetInfo = "\u592a\u8fd1\u4e86";
			break;
		case FMRouteCalcuResult.ROUTE_FAILURE_NO_START:
			calculateRouteRetInfo = "\u6570\u636e\u9519\u8bef\uff0c\u8d77\u70b9\u4e0d\u5728\u5176\u5bf9\u5e94\u5c42\u7684\u6570\u636e\u4e2d";
			break;
		case FMRouteCalcuResult.ROUTE_FAILURE_NO_END:
			calculateRouteRetInfo = "\u6570\u636e\u51fa\u9519\uff0c\u7ec8\u70b9\u4e0d\u5728\u5176\u5bf9\u5e94\u5c42\u7684\u6570\u636e\u4e2d";
			break;
		case FMRouteCalcuResult.ROUTE_FAILURE_NO_STAIR_FLOORS:
		case FMRouteCalcuResult.ROUTE_FAILURE_NOTSUPPORT_FLOORS:
			calculateRouteRetInfo = "\u6ca1\u6709\u7535\u68af\u6216\u8005\u6276\u68af\u8fdb\u884c\u8de8\u5c42\u5bfc\u822a";
			break;
		case FMRouteCalcuResult.ROUTE_FAILURE_CANNOT_CALCULATE:
			calculateRouteRetInfo = "\u4e0d\u80fd\u8ba1\u7b97";
			break;
		case FMRouteCalcuResult.FMROUTE_FAILED_CANNOT_ARRIVE:
			calculateRouteRetInfo = "\u4e0d\u80fd\u5230\u8fbe";
			break;
		default:
			break;
		}
		return calculateRouteRetInfo;
	}

	/**
	 * Walking model: 160 calories per hour at 60 m per minute; MIN_POP_DISTANCE and ROUTE_RANK are
	 * compared with the road-matching distance and rank.
	 */
	public static final float CALORIE_PER_HOUR = 160f;
	public static final float SPEED_PER_MINUTE = 60f;// 多少m/min
	public static final float MIN_POP_DISTANCE = 5;// 5m
	public static final int ROUTE_RANK = 3;
	// 负责吸附
	private FMNaviAnalyser mOutsideNaviAnalyser = null;
	/**
	 * Street-map search analyser, fetched lazily on first use by the switch checks and
	 * queryInside.
	 */
	private FMSearchAnalyser mOutsideSearchAnalyser = null;

}
