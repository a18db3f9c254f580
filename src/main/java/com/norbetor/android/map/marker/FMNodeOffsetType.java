/*
 * Lists the heights a text or image marker can be placed at, each with the integer code that
 * getValue returns.
 */
package com.norbetor.android.map.marker;

/**
 * 标注点（文字标注，图片标注）相对物体的高度。
 */
public enum FMNodeOffsetType {

	/**
	 * 模型之上
	 */
	FMNODE_MODEL_ABOVE(0),

	/**
	 * 以建筑的包围盒的高度为高度，即模型的外接矩形高度
	 */
	FMNODE_EXTENT_ABOVE(1),

	/**
	 * 自定义高度
	 */
	FMNODE_CUSTOM_HEIGHT(2);

	private int value;

	FMNodeOffsetType(int id) {
		this.value = id;
	}

	public int getValue() {
		return value;
	}
}
