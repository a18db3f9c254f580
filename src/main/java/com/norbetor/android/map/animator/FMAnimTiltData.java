/*
 * Tilt animation data with three radian fields, each starting at 0.
 */
package com.norbetor.android.map.animator;

/**
 * 倾斜动画参数数据
 */
class FMAnimTiltData extends FMAnimData {
	protected FMAnimTiltData(int animType) {
		super(animType);
	}

	double cRad = 0; // currentRad
	double lastRad = 0;
	double currRad = 0;
}
