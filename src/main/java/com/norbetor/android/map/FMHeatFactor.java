/*
 * Mutable pair of a map position and a weight; both fields are public and can be changed after
 * construction.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 热力因子：热力点的位置与权重
 */
public class FMHeatFactor {
	/**
	 * 热力点位置
	 */
	public FMMapCoord position;
	/**
	 * 热力点权重
	 */
	public float weight;

	public FMHeatFactor(FMMapCoord position, float weight) {
		this.position = position;
		this.weight = weight;
	}
}
