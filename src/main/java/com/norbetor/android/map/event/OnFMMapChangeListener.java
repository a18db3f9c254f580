package com.norbetor.android.map.event;

import com.norbetor.android.map.FMMap;

/**
 * Called after a map switch completes, with the resulting FMMap.
 */
public interface OnFMMapChangeListener {
	
	/**
	 * @Title: onMapChange
	 * 地图切换完成事件回调
	 * @param fmMap
	 */
	void onMapChange(FMMap fmMap);
}
