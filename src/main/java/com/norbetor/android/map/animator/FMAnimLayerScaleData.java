/*
 * Per-axis start and end scales for a layer scale animation; every field starts at 1.
 */
package com.norbetor.android.map.animator;

/**
 * 图层缩放的动画数据
 */
class FMAnimLayerScaleData extends FMAnimData {
	protected FMAnimLayerScaleData(int animType) {
		super(animType);
	}

	double fromXAxisScale = 1;
	double fromYAxisScale = 1;
	double fromZAxisScale = 1;
	double toXAxisScale = 1;
	double toYAxisScale = 1;
	double toZAxisScale = 1;

	/**
	 * Resets all six scales to 1, the same values the fields hold after construction.
	 */
	void clear(){
		fromXAxisScale = 1;
		fromYAxisScale = 1;
		fromZAxisScale = 1;
		toXAxisScale = 1;
		toYAxisScale = 1;
		toZAxisScale = 1;
	}
}
