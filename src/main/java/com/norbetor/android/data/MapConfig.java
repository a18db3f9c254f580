/*
 * Plain mutable record of a map config's name, priority, path, status and progress.
 */
package com.norbetor.android.data;

/**
 * 地图配置文件信息
 * 
 */
class MapConfig {
	public String name;
	public int priority;
	public String path;
	public int status;
	public int progress;
}
