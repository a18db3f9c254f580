package com.norbetor.android.map.event;

/**
 * Listener pair for the start and end of a map animation.
 */
public interface OnFMAnimationEvent {
	/**
	 * @Title: onAnimationStart
	 * 开始动画
	 * @return void
	 */
	void onAnimationStart();
	
	/**
	 * @Title: onAnimationEnd
	 * 结束动画
	 * @return void
	 */
	void onAnimationEnd();
}
