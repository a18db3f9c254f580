/*
 * Holds the fields of a map data request; the TYPE_ codes 1 to 4 match the data kinds listed for
 * the response header's type field.
 */
package com.norbetor.android.data;

/**
 * 地图socket请求数据
 */
class FMMapSocketRequest {

	static final int TYPE_INVALID = -1;
	static final int TYPE_SCENE_CONFIG_DATA = 1;
	static final int TYPE_FLOOR_DATA_GEO = 2;
	static final int TYPE_FLOOR_DATA_BIZ = 3;
	static final int TYPE_FLOOR_DATA_NAVI = 4;

	// 场景id
	public String buildingcode;
	// 请求数据类型
	public int type;
	// 应用id
	public String appid;
	// 数据分组id及数据版本号
	public int groupid, version;

	public String groupname;
}
