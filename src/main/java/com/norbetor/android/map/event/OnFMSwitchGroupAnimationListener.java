package com.norbetor.android.map.event;

/**
 * 动画期间监听事件
 */
public interface OnFMSwitchGroupAnimationListener {

	/**
	 *动画前置调用
	 */
	void beforeAnimation();
	
	/**
	 * 	帧动画后调用
	 */
	void afterAnimation();
}
