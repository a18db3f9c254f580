package com.norbetor.android.analysis.search;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static native bindings. initRC returns the handle, or 0 on failure, and every other call takes
 * that handle as dbHandle. FMSearchAnalyser.release clears its field before closeRC, so it closes
 * a given handle at most once. Query results are row maps built natively; the Java side adds
 * "groupId" to each row. For analyzeModelByKeyword, isNaivate is false only for the NAME label
 * field. queryExternalModelInfoByPolygon is called only with 3 or more points. Circle radius is a
 * float, in the map's coordinate units.
 */
class JniSearch {
	/**
	 * native method: initialise the search analyser
	 */
	public static native long initRC(String rcFilePath, String skdKey,
			String authCode, int vectorQueryMode);

	/**
	 * native method: close db
	 */
	public static native void closeRC(long dbHandle);

	/**
	 * native method: get group name by specific groupId
	 */
	public static native String queryGroupName(long dbHandle, int groupId);

	/**
	 * native method: get model coord by specific eid
	 */
	public static native FMMapCoord getModelCoord(long dbHandle, int groupId,
			int eid);

	/**
	 * native method: analyze model node by specific fid in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeModelByFid(
			long dbHandle, int groupId, String fid);

	/**
	 * native method: analyze model node by specific type in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeModelType(
			long dbHandle, int groupId, long type);

	/**
	 * native method: analyze model node by specific keyword in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeModelByKeyword(
			long dbHandle, int groupId, String keyword, boolean icAllCaseQuery,
			boolean isNaivate);

	/**
	 * native method: analyze model by specific circle
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeModelByCircle(
			long dbHandle, int groupId, FMMapCoord centerCoord, float radius);

	/**
	 * native method: analyze all model node in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> getAllModel(
			long dbHandle, int groupId);

	/**
	 * native method: get external model coord by specific eid
	 */
	public static native FMMapCoord getExternalModelCoord(long dbHandle,
			int groupId, int eid);

	/**
	 * native method: analyze external model node by specific fid in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeExternalModelByFID(
			long dbHandle, int groupId, String fid);

	/**
	 * native method: analyze external model node by specific type in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeExternalModelByType(
			long dbHandle, int groupId, long type);

	/**
	 * native method: analyze external model node by specific keyword in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeExternalModelByKeyword(
			long dbHandle, int groupId, String keyword);

	/**
	 * native method: analyze all external model node in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> getAllExternalModel(
			long dbHandle, int groupId);

	/**
	 * native method: get external model node by polygon points in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> queryExternalModelInfoByPolygon(
			long dbHandle, int groupId, ArrayList<FMMapCoord> points);

	/**
	 * native method: analyze facility by specific type in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeFacilityByType(
			long dbHandle, int groupId, long type);

	/**
	 * native method: get facility coord by specific eid
	 */
	public static native FMMapCoord getFacilityCoord(long dbHandle,
			int groupId, int eid);

	/**
	 * native method: get all facility node in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> getAllFacility(
			long dbHandle, int groupId);

	/**
	 * native method: get facility node by specific circle in a group
	 */
	public static native ArrayList<HashMap<Object, Object>> analyzeFacilityByCircle(
			long dbHandle, int groupId, FMMapCoord centerCoord, float radius);
	
	/**
	 * native method: query whether a group contains navigation data
	 */
	public static native boolean queryNaviData(long dbHandle, int groupId);
}
