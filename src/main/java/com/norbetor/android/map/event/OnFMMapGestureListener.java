package com.norbetor.android.map.event;

/**
 * 
 * @ClassName: OnFMMapGestureListener
 * @Description: 地图手势监听
 */
public interface OnFMMapGestureListener {
	/**
	 * 
	 * @Title: onGesture
	 * @Description: 地图手势
	 * @param status 状态
	 * @param g 地图手势
	 */
	void onGesture(int status, FMMapGesture g);
}
