/*
 * Hooks called before and after the map switches its displayed group.
 */
package com.norbetor.android.map.event;

public interface OnFMSwitchGroupListener {
	/**
	 * 楼层改变前开始执行
	 */
	void beforeGroupChanged();

	/**
	 * 楼层改变后执行
	 */
	void afterGroupChanged();
}
