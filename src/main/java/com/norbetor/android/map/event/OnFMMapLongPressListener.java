package com.norbetor.android.map.event;

/**
 * Long presses arrive as pixel coordinates, like OnFMMapClickListener.
 */
public interface OnFMMapLongPressListener {

	/**
	 * @Title: onMapLongPress
	 * 返回像素点坐标
	 * @param x
	 * @param y
	 */
	void onMapLongPress(float x, float y);
}
