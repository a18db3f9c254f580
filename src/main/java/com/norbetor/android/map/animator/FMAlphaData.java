/*
 * Alpha animation data; adds three double fields to the FMAnimData base.
 */
package com.norbetor.android.map.animator;

/**
 * 渐变动画数据
 */
class FMAlphaData extends FMAnimData {
	protected FMAlphaData(int animType) {
		super(animType);
	}

	double oaf;
	double oat;
	double caf;
}
