/*
 * Loads two zone lists from JSON assets, one for the outdoor map and one for indoor maps, and
 * keeps them in a single lazily created instance. Callers ask which zone contains a position. The
 * listener form of getCurrentZone polls a position service on a new thread until it returns a
 * coordinate, then runs the same zone lookup as the synchronous overload. That lookup picks a list
 * by map id through Tools.isInsideMap and tests each zone polygon in array order.
 * queryFMExternalModelIDs turns a zone's flat coordinate array into polygon points for a layer
 * query.
 */
package com.norbetor.android.wrapmv;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.wrapmv.entity.FMZone;
import com.norbetor.android.wrapmv.service.FMCallService;
import com.norbetor.android.wrapmv.service.FMMacService;
import com.norbetor.android.wrapmv.service.OnFMZoneListener;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 电子围栏管理类。
 */
public class FMZoneManager {
	
	/**
	 * Created on first use by double-checked locking in getInstance; volatile makes the fully
	 * built object visible to other threads once the field is set.
	 */
	private static volatile FMZoneManager mInstance = null;
	
	/**
	 * Chosen when the coordinate's map id equals Tools.OUTSIDE_MAP_ID; getAllZones also returns
	 * only this list.
	 */
	private FMZoneList mOutsideZoneList;
	/**
	 * Chosen for every other map id.
	 */
	private FMZoneList mInsideZoneList;
	

    /**
     * 获取实例
     */
	public static FMZoneManager getInstance() {
		if (mInstance == null) {
			synchronized (FMZoneManager.class) {
				if (mInstance == null) {
					mInstance = new FMZoneManager();
				}
			}
		}
		return mInstance;
	}

    /**
     * A new object starts with both fields null, so both assets are read here, once per instance.
     */
    FMZoneManager() {
		if(mOutsideZoneList == null){
			mOutsideZoneList = loadData("fmd/zonedata_outdoor.json");
		}
		if(mInsideZoneList == null){
			mInsideZoneList = loadData("fmd/zonedata_indoor.json");
		}
	}
	
	/**
	 * When the asset cannot be read, an empty FMZoneList is returned whose zones array is null,
	 * and the lookups treat that as no zone.
	 */
	private FMZoneList loadData(String pResourcesFileName) {
		FMZoneList zoneList = new FMZoneList();
		byte[] buffer = FMMapSDK.getFMResourceManager().readAssetsFile(pResourcesFileName);
		if(buffer != null) {
			String textJson = new String(buffer);
			Gson gson= new Gson();
			zoneList = gson.fromJson(textJson, FMZoneList.class);
		}
		return zoneList;
	}
	
	/**
	 * 电子围栏结构体
	 */
	private static class FMZoneList {
		/**
		 * Filled by Gson from the JSON's "zones" field; stays null when the asset is missing or
		 * has no such field.
		 */
		FMZone[] zones;
	}
	
	/**
	 * 获取电子围栏内所有的{@link FMZone}
	 */
	public FMZone[] getAllZones(){
		return mOutsideZoneList.zones;
	}
	
	/**
	 * 获取当前位置所在的{@link FMZone}，是异步方式，通过{@code OnFMZoneListener[FMZone zone]}回调通知结果。
	 */
	public void getCurrentZone(final FMMap pMap, final OnFMZoneListener pListener){
		if(mInsideZoneList == null || mOutsideZoneList == null){
			pListener.onZone(null);
			return;
		}
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				FMTotalMapCoord pTotalMapCoord = null;
				// Retries every 100 ms until the position service returns a coordinate; an
				// interrupt is only logged and polling continues.
				while(pTotalMapCoord == null){
					String pMacAddress = FMMacService.instance().getMacAddress(pMap.getFMMapView().getContext());
					pTotalMapCoord = FMCallService.instance().getPosition(pMacAddress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						FMLog.le("getCurrentZone", e.getMessage());
					}
				}
				
				FMZoneList zoneList;
				if(Tools.isInsideMap(pTotalMapCoord.getMapId())){
					zoneList = mInsideZoneList;
				}else{
					zoneList = mOutsideZoneList;
				}
				
				if(zoneList.zones == null){
					pListener.onZone(null);
					return;
				}
				
				for (FMZone zone : zoneList.zones) {
					// Zones are tested in array order and the first containing zone is reported,
					// so overlapping zones resolve to the earlier one.
					if(FMMap.zoneContain(zone.getZoneCoords(), pTotalMapCoord.getMapCoord())){
						pListener.onZone(zone);
						break;
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取指定坐标点指定{@link FMZone}的信息。
	 */
	public FMZone getCurrentZone(FMTotalMapCoord pTotalMapCoord){
		FMZoneList zoneList;
		if(Tools.isInsideMap(pTotalMapCoord.getMapId())){
			zoneList = mInsideZoneList;
		}else{
			zoneList = mOutsideZoneList;
		}
		if(zoneList.zones == null){
			return null;
		}
		for (FMZone zone : zoneList.zones) {
			if(FMMap.zoneContain(zone.getZoneCoords(), pTotalMapCoord.getMapCoord())){
				return zone;
			}
		}
		return null;
	}
	
	/**
	 * 通过电子围栏查询所有的FMExternModel模型。
	 * @param pMapView 地图视图
	 * @param pGroupId 指定室内图组ID
	 * @param pZone 电子围栏
	 * @return 多边形坐标范围内的多个FMExternModel模型ID
	 */
	public ArrayList<String> queryFMExternalModelIDs(FMMapView pMapView, int pGroupId, FMZone pZone){
		FMLayerProxy layerProxy = pMapView.getFMMap().getFMLayerProxy();
		double[] zoneCoords = pZone.getZoneCoords();
		int zoneCoordsLength = zoneCoords.length;
		// Zone coordinates are flat x,y pairs: for example [1,2,3,4,5,6] becomes the points (1,2),
		// (3,4), (5,6), and the capacity is length / 2 = 3.
		ArrayList<FMMapCoord> polygon = new ArrayList<FMMapCoord>(zoneCoordsLength / 2);
		for (int i = 0; i < zoneCoordsLength; i+=2) {
			polygon.add(new FMMapCoord(zoneCoords[i], zoneCoords[i+1]));
		}
		
		return layerProxy.queryFMExternalModelByZone(pGroupId, polygon);
	}
}
