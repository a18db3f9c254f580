/*
 * Header of a data block: its type and the byte length of its data.
 */
package com.norbetor.android.data;

/**
 * 地图配置文件头，用于存储地图配置文件数据描述信息
 * 
 */
class ThemeHeader {
	public int type;
	public long dataSize;
}
