/*
 * Location of a given type that also carries the strongest Wi-Fi signal strength, starting at
 * -100.
 */
package com.norbetor.android.wrapmv.service;

import com.norbetor.android.map.geometry.FMTotalMapCoord;

/**
 * Wifi定位数据
 */
public class FMWifiLocationWrapped extends FMLocationWrapped {
	
	/**
	 * 最大信号强度
	 */
	int mMaxRssi = -100;
	
	FMWifiLocationWrapped(int pType, FMTotalMapCoord pTotalMapCoord) {
		super(pType, pTotalMapCoord);
	}
}
