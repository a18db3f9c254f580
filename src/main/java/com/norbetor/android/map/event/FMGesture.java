package com.norbetor.android.map.event;

/**
 * 手势类型
 */
public enum FMGesture {
	/**
	 * 单击事件
	 */
	SINGLETAP,
	/**
	 * 双击事件
	 */
	DOUBLETAP,
	/**
	 * 长按事件
	 */
	LONGPRESS,
	/**
	 * 快速滑屏
	 */
	SWIPE,
	/**
	 * 按住移动
	 */
	DRAG;
}
