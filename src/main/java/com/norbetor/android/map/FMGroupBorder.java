/*
 * Heat-map border given by one floor group id, fixed at construction.
 */
package com.norbetor.android.map;

/**
 * 以楼层范围作为热力图生成边界
 */
public class FMGroupBorder extends FMHeatBorder {
	private int groupId;

	public FMGroupBorder(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}
}
