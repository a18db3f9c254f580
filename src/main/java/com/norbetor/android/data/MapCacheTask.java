/*
 * Pairs map info with a native handle; cache() passes that handle to native caching.
 */
package com.norbetor.android.data;

import com.norbetor.android.map.FMMapInfo;

class MapCacheTask {
	FMMapInfo mapInfo;
	long mapHandle;

	public synchronized void cache() {
		JniDownloader.cacheMap(mapHandle);
	}
}
