/*
 * Mutable holder for one route: its code, name, points and the codes of the activities on it, each
 * set and read as the same reference.
 */
package com.norbetor.android.wrapmv.entity;

/**
 * 路线数据对应的实体对象
 */
public class FMRoute {

	/**路线唯一标示*/
	private String route_code;

	/**路线名称*/
	private String route_name;

	/**路线类型*/
	private int route_type;

	/**路线站点*/
	private double[] route_points;

	/**包含的站点编号列表*/
	private String[] activity_code_list;

	/**
	 * @param pRouteCode 路线唯一标示
	 */
	public void setRouteCode(String pRouteCode) {
		route_code = pRouteCode;
	}

	public String getRouteCode() {
		return route_code;
	}

	/**
	 * @param pRouteName 路线名称
	 */
	public void setRouteName(String pRouteName) {
		route_name = pRouteName;
	}

	public String getRouteName() {
		return route_name;
	}

	/**
	 * @param pRoutePoints 路线站点
	 */
	public void setRoutePoints(double[] pRoutePoints) {
		// The array is stored as passed, so later changes the caller makes to it show through
		// getRoutePoints.
		route_points = pRoutePoints;
	}

	public double[] getRoutePoints() {
		return route_points;
	}

	/**
	 * @param pActivityCodeList 包含的站点编号列表
	 */
	public void setActivityCodeList(String[] pActivityCodeList) {
		activity_code_list = pActivityCodeList;
	}

	public String[] getActivityCodeList() {
		return activity_code_list;
	}
}
