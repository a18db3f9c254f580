/*
 * Declares static native entry points for config versioning, config caching, map caching and
 * group-data caching.
 */
package com.norbetor.android.data;

public class JniDownloader {
    
    public static native int getFMConfigVersion(String url);
    public static native MapCacheTask cacheConfig(String url, ThemeHeader header, byte[] data);
    public static native int cacheMap(long handle);
    public static native int cacheGroupData(long handle, ThemeHeader header, byte[] data);
}
