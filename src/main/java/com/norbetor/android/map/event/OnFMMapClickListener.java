package com.norbetor.android.map.event;

/**
 * Taps arrive as pixel x and y, as the method note states.
 */
public interface OnFMMapClickListener {
	
	/**
	 * @Title: onMapClick
	 * 返回点击得像素点坐标
	 * @param x
	 * @param y
	 */
	void onMapClick(float x, float y);
}
