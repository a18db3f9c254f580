/*
 * Rotation animation data holding two radian values, both starting at 0.
 */
package com.norbetor.android.map.animator;

/**
 * 旋转动画参数数据
 */
class FMAnimRotateData extends FMAnimData {
	protected FMAnimRotateData(int animType) {
		super(animType);
	}

	double cRad = 0; // currentRad
	double lastRad = 0;
}
