/*
 * Static helpers keyed by map id. One call classifies a map as outdoor or indoor against a single
 * fixed outdoor id. Another looks up a map name through the SDK's external model relations. Two
 * more create navigation and search analysers, logging any exception and returning null instead.
 */
package com.norbetor.android.wrapmv;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.analysis.navi.FMNaviAnalyser;
import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.wrapmv.entity.FMExternalModelRelation;

import java.util.Collection;

public class Tools {
	
	public static final String OUTSIDE_MAP_ID = "79980";
	public static final int OUTSIDE_MAP_GROUPID = 1;
	public static final String OUTSIDE_MAP_NAME = "示例景区";

	Tools() {}

	/**
	 * Any id other than OUTSIDE_MAP_ID counts as indoor, including ids that belong to no known
	 * map; a null id throws.
	 */
	public static boolean isInsideMap(String mid) {
		return !mid.equals(OUTSIDE_MAP_ID);
	}

	/**
	 * Returns the model name of the first relation whose map id matches, or an empty string when
	 * none matches.
	 */
	public static String getInsideMapName(String mid) {
		String mapName = "";
		Collection<FMExternalModelRelation> values = FMMapSDK.getExternalModelRelations().values();
		for (FMExternalModelRelation modelRelation : values) {
			if(modelRelation.getMapId().equals(mid)){
				mapName = modelRelation.getModelName();
				break;
			}
		}
		return mapName;
	}

	/**
	 * Callers must check for null, because a failed initById is logged and swallowed here.
	 */
	public static FMNaviAnalyser getFMNaviAnalyserByMapId(String mid){
		FMNaviAnalyser fmNaviAnalyser = null;
		try{
			fmNaviAnalyser = FMNaviAnalyser.initById(mid);
		}catch(Exception e){
			FMLog.le("getFMNaviAnalyserByMapId", e.getMessage());
		}
		return fmNaviAnalyser;
	}

	public static FMSearchAnalyser getFMSearchAnalyserByMapId(String mid){
		FMSearchAnalyser fmSearchAnalyser = null;
		try{
			fmSearchAnalyser = FMSearchAnalyser.initById(mid);
		}catch(Exception e){
			FMLog.le("getFMSearchAnalyserByMapId", e.getMessage());
		}
		return fmSearchAnalyser;
	}
}
