/*
 * Callback a map user implements to react when the compass is tapped.
 */
package com.norbetor.android.map.event;

public interface OnFMCompassListener {
	/**
	 * 当点击指南针时则回调此方法
	 */
	void onCompassClick();
}
