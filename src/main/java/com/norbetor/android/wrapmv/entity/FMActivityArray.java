/*
 * Holds the array of FMActivity entries as set, and returns that same array reference without
 * copying it.
 */
package com.norbetor.android.wrapmv.entity;

/**
 * Activity集合对象
 */
public class FMActivityArray {

	/**Activity元素列表*/
	private FMActivity[] activity_list;

	/**
	 *
	 * @param pActivityList Activity元素列表
	 */
	public void setActivityList(FMActivity[] pActivityList) {
		activity_list = pActivityList;
	}

	public FMActivity[] getActivityList() {
		return activity_list;
	}
}
