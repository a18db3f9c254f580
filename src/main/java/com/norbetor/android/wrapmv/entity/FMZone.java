package com.norbetor.android.wrapmv.entity;

/**
 * 场景中每个区域元素对应的实体对象。
 */
public class FMZone {

	/**该场景下的区域id*/
	private String zone_code;

	/**区域类型*/
	private int zone_type;

	/**区域name*/
	private String zone_name;

	/**区域所在的场景id*/
	private String map_mid;

	/**区域的坐标*/
	private double[] zone_coords;

	/**
	 * 获取区域id
	 * @return 区域id
	 */
	public String getZoneCode() {
		// There are no setters, so fields stay null or 0 unless filled without method calls.
		return zone_code;
	}

	/**
	 * 获取区域的类型
	 * @return 区域类型
	 */
	public int getZoneType() {
		return zone_type;
	}

	/**
	 * 获取区域名称
	 * @return 区域名称
	 */
	public String getZoneName() {
		return zone_name;
	}

	/**
	 * 获取区域的坐标
	 * @return 区域的坐标
	 */
	public double[] getZoneCoords() {
		return zone_coords;
	}

	@Override
	public String toString() {
		// Only the map id and the name are printed. Code, type and coordinates are left out.
		return "mapId:" + map_mid + ", name: " + zone_name;
	}

}
