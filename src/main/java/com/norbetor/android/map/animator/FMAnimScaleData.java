/*
 * Scale animation data: scale starts at 0, while lastScale starts at 1.
 */
package com.norbetor.android.map.animator;

/**
 * 缩放动画的数据
 */
class FMAnimScaleData extends FMAnimData {
	protected FMAnimScaleData(int animType) {
		super(animType);
	}

	double scale = 0;
	double lastScale = 1;
}
