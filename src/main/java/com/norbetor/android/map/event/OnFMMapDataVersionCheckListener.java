package com.norbetor.android.map.event;

/**
 * Reports the old and newest map data version numbers for comparison.
 */
public interface OnFMMapDataVersionCheckListener {
	/**
	 * @Fields onMapDataCheck(int oldVersion,int newVersion)
	 * 地图数据版本校验回调
	 * @param oldVersion 旧版本版号
	 * @param newVersion 最新版本版号
	 */
	void onMapDataCheck(int oldVersion, int newVersion);
}
