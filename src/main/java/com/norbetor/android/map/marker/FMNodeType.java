/*
 * Holds node type codes, each a single bit (1 << n), so no two codes share a bit. The private
 * constructor keeps the class from being instantiated.
 */
package com.norbetor.android.map.marker;

/**
 * 节点类型，用于确定一些操作时，保证元素的类型不会异常
 * 
 */
public class FMNodeType {

	public static final long FMNODE_NONE = 0;

	/**
	 * 建筑模型 {@link com.norbetor.android.map.marker.FMModel}
	 */
	public static final long FMNODE_MODEL = (1 << 4);

	/**
	 * 文字标注
	 */
	public static final long FMNODE_TEXT = (1 << 8);

	/**
	 * 标签标注
	 */
	public static final long FMNODE_LABEL = (1 << 9);

	/**
	 *  {@link FMLineMarker}
	 */
	public static final long FMNODE_LINE = (1 << 11);

	/**
	 * 图像标注
	 */
	public static final long FMNODE_IMAGE = (1 << 15);

	/**
	 * 位标标签 {@link FMLocationMarker}
	 */
	public static final long FMNODE_LOCATION = (1 << 17);

	/**
	 * 设施
	 */
	public static final long FMNODE_FACILITY = (1 << 19);

	/**
	 * 多边形标注 {@link FMPolygonMarker}
	 */
	public static final long FMNODE_POLYGON = (1 << 21);
	
	/**
	 * Declared int, unlike the other codes, which are long; 1 << 28 fits in an int either way.
	 */
	public static final int FMNODE_EXTERNALMODEL = 1<<28;
	
	private FMNodeType() {
	}
}
