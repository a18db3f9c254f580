/*
 * Groups a list of map coordinates under a group id and a layer id, both 1 by default. The
 * constructor copies the given points into its own list, but getPoints hands out that internal
 * list, so changes made through it affect the segment.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * segment 类
 * 
 */
public class FMSegment implements Cloneable {

	// 组id
	private int groupId = 1;
	private int layerId = 1;
	private ArrayList<FMMapCoord> points = new ArrayList<FMMapCoord>();

	protected FMSegment(int pGroupId, int pLayerId, ArrayList<FMMapCoord> pPoints) {
		groupId = pGroupId;
		layerId = pLayerId;
		points.addAll(pPoints);
	}

	protected int getLayerId() {
		return layerId;
	}

	protected void setLayerId(int pLayerId) {
		layerId = pLayerId;
	}

	/**
	 * segment构造函数
	 * 
	 * @param pGroupId
	 *            组ID
	 * @param pMapCoordList
	 *            坐标点集合
	 */
	public FMSegment(int pGroupId, ArrayList<FMMapCoord> pMapCoordList) {
		this(pGroupId, 1, pMapCoordList);
	}

	/**
	 * 获取groupid
	 */
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int pGroupId) {
		groupId = pGroupId;
	}

	/**
	 * 获取关联点的列表
	 */
	public ArrayList<FMMapCoord> getPoints() {
		return points;
	}

	/**
	 * 将坐标点添加到点集合中
	 * 
	 * @param pPoints 要添加的坐标点
	 */
	public void setPoints(ArrayList<FMMapCoord> pPoints) {
		// Appends to the current points instead of replacing them, so call clear first to replace
		// the whole set.
		this.points.addAll(pPoints);
	}

	/**
	 * 清除点集合
	 */
	public void clear() {
		points.clear();
	}
	
	@Override
	public String toString() {
		return "groupId: "+groupId+ " point size: "+points.size();
	}

}
