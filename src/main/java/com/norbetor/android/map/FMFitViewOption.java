/*
 * Builder-style options for FMMap.setFitView: the coordinates to frame, plus rotation, tilt, point
 * size, all-floor display and focus floor. Each setter returns this for chaining, and unset values
 * keep the sentinels documented on their fields.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMGeoCoord;

import java.util.ArrayList;

/**
 * 自适应展示配置，用于{@link FMMap#setFitView(FMFitViewOption)}
 */
public class FMFitViewOption {
	/**
	 * The given list reference is stored and returned as it is.
	 */
	private ArrayList<FMGeoCoord> coordList;
	/**
	 * 旋转角度，Math.PI表示保持当前角度
	 */
	private double rotateAngle = Math.PI;
	/**
	 * 倾斜角度，-1表示保持当前角度
	 */
	private float tiltAngle = -1;
	/**
	 * Stays 0 unless it is set.
	 */
	private int pointSize;
	/**
	 * Stays false unless it is set.
	 */
	private boolean allFloorShow;
	/**
	 * 焦点层，-1表示第一个坐标所在层
	 */
	private int focusGid = -1;

	/**
	 * Only the coordinates are required; for example, new
	 * FMFitViewOption(list).setTiltAngle(0f).setFocusGid(2) changes two settings and leaves the
	 * rest at their defaults.
	 */
	public FMFitViewOption(ArrayList<FMGeoCoord> coordList) {
		this.coordList = coordList;
	}

	public ArrayList<FMGeoCoord> getCoordList() {
		return coordList;
	}

	public double getRotateAngle() {
		return rotateAngle;
	}

	public FMFitViewOption setRotateAngle(double rotateAngle) {
		this.rotateAngle = rotateAngle;
		return this;
	}

	public float getTiltAngle() {
		return tiltAngle;
	}

	public FMFitViewOption setTiltAngle(float tiltAngle) {
		this.tiltAngle = tiltAngle;
		return this;
	}

	public int getPointSize() {
		return pointSize;
	}

	public FMFitViewOption setPointSize(int pointSize) {
		this.pointSize = pointSize;
		return this;
	}

	public boolean isAllFloorShow() {
		return allFloorShow;
	}

	public FMFitViewOption setAllFloorShow(boolean allFloorShow) {
		this.allFloorShow = allFloorShow;
		return this;
	}

	public int getFocusGid() {
		return focusGid;
	}

	public FMFitViewOption setFocusGid(int focusGid) {
		this.focusGid = focusGid;
		return this;
	}
}
