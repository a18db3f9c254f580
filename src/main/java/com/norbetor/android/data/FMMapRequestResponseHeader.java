package com.norbetor.android.data;

/**
 * 地图数据交换协议返回头
 */
class FMMapRequestResponseHeader {
	/** 服务器返回码 */
	public int returncode;
	/** 服务器返回信息 */
	public String info;
	/** 建筑ID */
	public String buildingcode;
	/** 类型 1:场景配置数据  2：楼层矢量数据  3：楼层业务属性数据  4：道路网络数据 */
	public int type;
	/** 数据分组ID */
	public int groupid;
	/** 数据分组名 */
	public String groupname;
	/** 数据md5 */
	public String md5;
	/** 数据版本号 */
	public int version;
	/** protobuf版本 */
	public int pbuf_ver;
	/** 表示后面跟着buff数据段的总字节数 */
	public long length;
	/** 文件名 */
	public String filename;
}
