/*
 * Holds two process-wide static caches keyed by string, one mapping keys to int size arrays and
 * the other to Bitmaps, each with put, get, presence check and clear.
 */
package com.norbetor.android.map;

import android.graphics.Bitmap;

import java.util.HashMap;

public class FMRenderCache {
    
    /**
     * Plain HashMaps with no synchronization or size limit; entries stay until the matching clear
     * method runs.
     */
    private static HashMap<String,int[]> sizeCache = new HashMap<String,int[]>();
    private static HashMap<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();
    
    public static void putSizeCache(String key, int[] size){
        FMRenderCache.sizeCache.put(key, size);
    }
    
    public static int[] getSizeCache(String key){
        // Returns null both for an absent key and for a key stored with null; isSizeCache tells
        // these apart.
        return FMRenderCache.sizeCache.get(key);
    }
    
    public static boolean isSizeCache(String key){
        return FMRenderCache.sizeCache.containsKey(key);
    }
    
    public static void clearSizeCache(){
        FMRenderCache.sizeCache.clear();
    }
    
    public static void putBitmapCache(String key,Bitmap b){
        FMRenderCache.bitmapCache.put(key, b);
    }
    
    public static Bitmap getBitmapCache(String key){
        return FMRenderCache.bitmapCache.get(key);
    }
    
    public static boolean isBitmapCache(String key){
        return FMRenderCache.bitmapCache.containsKey(key);
    }
    
    public static void clearBitmapCache(){
        FMRenderCache.bitmapCache.clear();
    }
}
