package com.norbetor.android.data;

import com.norbetor.android.map.FMMapInfo;

/**
 * 数据写缓存
 */
class FMMapWriteCache {
	long mapHandle;
	FMMapInfo mapInfo;

	/**
	 * 构造方法
	 * @param handle 底层指针
	 * @param mapInfo 地图对象管理信息
	 */
	protected FMMapWriteCache(long handle, FMMapInfo mapInfo) {
		this.mapHandle = handle;
		this.mapInfo = mapInfo;
	}

	/**
	 * 写组数据
	 *
	 * @param header
	 * @param buff
	 */
	public synchronized void writeGroup(ThemeHeader header,
			byte[] buff) {
		// Synchronized, so group writes and saveData calls on this instance never overlap on the
		// native handle.
		JniDownloader.cacheGroupData(mapHandle, header, buff);
	}

	/**
	 * 保存数据
	 */
	public synchronized void saveData() {
		JniDownloader.cacheMap(mapHandle);
	}
}
