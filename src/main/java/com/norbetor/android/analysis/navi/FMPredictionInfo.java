package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * FMPredictionInfo包含了导航预测的基本信息
 * <p/>
 * 
 */
public class FMPredictionInfo {
	/**
	 * Fields are package-private and written directly by FMNaviPrediction; the package-private
	 * constructor keeps creation inside this package.
	 */
	int groupId;
	FMMapCoord mapCoord;
	/**
	 * This is the unrounded length of the leg before this point; the description shows its
	 * ceiling.
	 */
	float distance;
	String direction;
	String naviDescription;

	FMPredictionInfo() {
	}

	/**
	 * 获取该预测转弯点分组ID值。
	 * 
	 * @return int Group ID.
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * 获取该预测转弯点的位置坐标。
	 * 
	 * @return {@link FMMapCoord}.
	 */
	public FMMapCoord getMapCoord() {
		return mapCoord;
	}

	/**
	 * 离预测转弯点的距离。
	 * 
	 * @return 前一个决策点与后一个决策点之间的距离
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * 前一个决策点和后一个决策点之间的转动方向，如左前方、右方、上楼等
	 * 
	 * @return 方向标记信息
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * 描述信息
	 * 
	 * @return 导航描述信息
	 */
	public String getNaviDiscription() {
		return naviDescription;
	}
}
