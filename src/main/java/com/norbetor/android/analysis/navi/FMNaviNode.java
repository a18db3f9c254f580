/*
 * Holds one route node's id and coordinates; the id is set only at construction, while latitude
 * and longitude can be changed later through their setters.
 */
package com.norbetor.android.analysis.navi;

/**
 * 路线规划中路径节点。
 * 
 *
 */
public class FMNaviNode {
	private int id; // 节点id
	private double latitude; // 纬度
	private double longitude; // 经度
	
	/**
	 * Leaves id at 0 and both coordinates at 0.0; with no id setter, the id stays 0.
	 */
	public FMNaviNode() {
		
	}
	
	public FMNaviNode(int id,double latitude,double longitude) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public int getId() {
		return id;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
