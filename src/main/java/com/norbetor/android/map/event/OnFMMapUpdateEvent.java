package com.norbetor.android.map.event;

/**
 * The update callback carries the version as a long that holds a time.
 */
public interface OnFMMapUpdateEvent {

	/**
	 * @Title: onMapUpdate 
	 * 地图更新回调
	 * @param version long 版本时间
	 */
	void onMapUpdate(long version);

}
