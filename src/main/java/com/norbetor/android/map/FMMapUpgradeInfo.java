/*
 * Pairs a map id with an integer version; package code sets both directly.
 */
package com.norbetor.android.map;

public class FMMapUpgradeInfo {
    
    String mapId;
    int version;
    
    public String getMapId(){
        return mapId;
    }
    
    public int getVersion(){
        return version;
    }
}
