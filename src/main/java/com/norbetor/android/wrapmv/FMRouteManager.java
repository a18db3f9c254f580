/*
 * Loads route definitions from asset JSON and turns them into map markers, caching both by route
 * code. createRoute parses a file with Gson and stores the route. createMarker builds a textured
 * line by routing between consecutive route points on the street map, then adds one numbered image
 * marker per activity code. It gets the digit images from FMWaterBitmapFactory and the positions
 * from FMActivityManager. Markers are reused from the cache unless rebuilding is requested.
 */
package com.norbetor.android.wrapmv;

import android.graphics.Bitmap;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.analysis.navi.FMNaviAnalyser;
import com.norbetor.android.analysis.navi.FMNaviResult;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.wrapmv.entity.FMActivity;
import com.norbetor.android.wrapmv.entity.FMLineWithImageMarker;
import com.norbetor.android.wrapmv.entity.FMRoute;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地化路线的资源，这里声明了一些json到对象的抽取
 */
public class FMRouteManager {

	/**
	 * Route code to parsed route; a later route with the same code replaces the earlier one.
	 */
	private HashMap<String, FMRoute> mRouteHashMap;
	/**
	 * Route code to built line and image markers; a forced rebuild replaces the entry.
	 */
	private HashMap<String, FMLineWithImageMarker> mMarkerHashMap;
	private static volatile FMRouteManager mInstance;

	FMRouteManager() {
		mRouteHashMap = new HashMap<String, FMRoute>();
		mMarkerHashMap = new HashMap<String, FMLineWithImageMarker>();
	}

	/**
	 * Double-checked lazy creation behind a volatile field.
	 */
	public static FMRouteManager getInstance() {
		if (mInstance == null) {
			synchronized (FMRouteManager.class) {
				if (mInstance == null) {
					mInstance = new FMRouteManager();
				}
				return mInstance;
			}
		} else {
			return mInstance;
		}
	}

	/**
	 * 加载某一个路线，从asset目录下面。默认是json文件
	 * 
	 * @param resourceAssetsFileName
	 * @return
	 */
	public FMRoute createRoute(String resourceAssetsFileName) {
		// Returns null when the asset read gives null or Gson yields null; only non-null routes
		// are cached. new String decodes with the platform default charset.
		FMRoute route = null;
		byte[] readAssetsFile = FMMapSDK.getFMResourceManager().readAssetsFile(resourceAssetsFileName);
		if (readAssetsFile != null) {
			String jsonString = new String(readAssetsFile);
			route = new Gson().fromJson(jsonString, FMRoute.class);
			if (route != null) {
				mRouteHashMap.put(route.getRouteCode(), route);
			}
			jsonString = null;
			readAssetsFile = null;
		}
		return route;
	}

	/**
	 * 获取标尺，使用FMLineMarker和FMImageMarker
	 * 
	 * @param pActivityManager
	 *            提供创建ImageMarker的点
	 * @param route
	 * @param pLineTexturePath
	 * @param lineColor
	 * @param pLineWidth
	 * @param waterBitmapFactory
	 * @param digitWidth
	 * @param digitHeight
	 * @param pNeedReCreate
	 *            是否需要从新创建一个marker
	 * @return
	 */
	public FMLineWithImageMarker createMarker(FMActivityManager pActivityManager, FMRoute route,
			String pLineTexturePath, int lineColor, float pLineWidth, FMWaterBitmapFactory waterBitmapFactory,
			int digitWidth, int digitHeight, boolean pNeedReCreate) {
		// The cache is used only when no rebuild is requested; otherwise a new marker is built and
		// overwrites the cache entry.
		if (!pNeedReCreate&&mMarkerHashMap.containsKey(route.getRouteCode())) {
			return mMarkerHashMap.get(route.getRouteCode());
		}

		FMLineMarker marker = new FMLineMarker(new ArrayList<FMSegment>());
		marker.setLineFillColor(lineColor);
		marker.setLineWidth(pLineWidth);
		marker.setTextureImageFromAssets(pLineTexturePath);
		marker.setLineMode(FMLineMarker.FMLineMode.FMLINE_PLANE);
		marker.setLineType(FMLineMarker.FMLineType.FMLINE_TEXTURE_DEFAULT);
		// 点集
		ArrayList<FMMapCoord> pointsTotal = new ArrayList<FMMapCoord>();
		// routePoints is a flat x,y array: [x0, y0, x1, y1] becomes two coordinates.
		for (int i = 0; i < route.getRoutePoints().length; i += 2) {
			FMMapCoord mapCoord = new FMMapCoord(route.getRoutePoints()[i], route.getRoutePoints()[i + 1]);
			pointsTotal.add(mapCoord);
		}

		ArrayList<FMMapCoord> segmentPoints = new ArrayList<FMMapCoord>();
		FMNaviAnalyser fmNaviAnalyserByMapId = Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
		// Each consecutive pair is routed shortest on the street map; failed legs are dropped, so
		// the line joins only the legs that succeeded.
		for (int i = 0; i < pointsTotal.size() - 1; i++) {
			int analyzeNavi = fmNaviAnalyserByMapId.analyzeNavi(Tools.OUTSIDE_MAP_GROUPID, pointsTotal.get(i),
					Tools.OUTSIDE_MAP_GROUPID, pointsTotal.get(i + 1), FMNaviAnalyser.FMNaviModule.MODULE_SHORTEST);
			// 只有计算成功的路段才加入线中
			if (analyzeNavi == FMNaviAnalyser.FMRouteCalcuResult.ROUTE_SUCCESS) {
				ArrayList<FMNaviResult> naviResults = fmNaviAnalyserByMapId.getNaviResults();
				ArrayList<FMMapCoord> pointList = naviResults.get(0).getPointList();
				// Drops each leg's first and last point so only interior points join the line; a
				// 5-point leg adds 3 and a 2-point leg adds none.
				pointList.remove(0);
				pointList.remove(pointList.size() - 1);
				segmentPoints.addAll(pointList);
				pointList.clear();
				naviResults.clear();
			}
		}
		pointsTotal.clear();
		pointsTotal = null;
		ArrayList<FMSegment> segments = new ArrayList<FMSegment>();
		// All joined points go into one segment with group id 1.
		segments.add(new FMSegment(1, segmentPoints));
		marker.setmSegments(segments);
		segmentPoints.clear();
		segmentPoints = null;
		// 创建若干个Image点
		FMImageMarker imageMarkers[] = new FMImageMarker[route.getActivityCodeList().length];
		for (int i = 0; i < imageMarkers.length; i++) {
			final Bitmap generatorBitmap = waterBitmapFactory.generatorBitmap(String.valueOf(i + 1));
			final FMActivity activity = pActivityManager.getActivity(route.getActivityCodeList()[i]);
			FMImageMarker imageMarker = new FMImageMarker(
					new FMMapCoord(activity.getActivityPosition()[0], activity.getActivityPosition()[1]), generatorBitmap);
			imageMarker.setMarkerHeight(digitHeight);
			imageMarker.setMarkerWidth(digitWidth);
			imageMarkers[i] = imageMarker;

		}
		FMLineWithImageMarker result = new FMLineWithImageMarker(marker, imageMarkers);
		mMarkerHashMap.put(route.getRouteCode(), result);
		return result;
	}
	
	/**
	 * 根据路线编号获取FMLineWithImageMarker对象
	 * @param pRouteCode
	 * @return
	 */
	public FMLineWithImageMarker getMarker(String pRouteCode){
		// Returns null when no marker was built for the code.
		if(mMarkerHashMap.containsKey(pRouteCode))return mMarkerHashMap.get(pRouteCode);
		return null;
	}

	/**
	 * 获取标注和标尺的集合
	 * @return
	 */
	public HashMap<String, FMLineWithImageMarker> getMarkers(){
		// Returns the cache map itself, not a copy.
		return mMarkerHashMap;
	}
}
