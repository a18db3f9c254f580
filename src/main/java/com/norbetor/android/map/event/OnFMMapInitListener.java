package com.norbetor.android.map.event;

import com.norbetor.android.map.FMMapUpgradeInfo;

/**
 * Callbacks for the map init outcome, plus an upgrade hook that returns a boolean to its caller.
 */
public interface OnFMMapInitListener {

	/**
	 * @Title: onMapInitSuccess
	 * 地图初始化成功
	 * @param path   地图数据存储路径
	 */
	void onMapInitSuccess(String path);
	
	/**
	 * @Title: onMapInitFailure
	 * 地图初始化失败
	 * @param filePath
	 * @param errorCode
	 */
	void onMapInitFailure(String filePath, int errorCode);

	/**
	 * @Fields onUpgrade(FMMapUpgradeInfo info)
	 * 地图数据升级回调
	 * @param info 升级信息
	 */
	boolean onUpgrade(FMMapUpgradeInfo info);
}
