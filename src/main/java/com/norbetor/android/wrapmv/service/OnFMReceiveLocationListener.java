/*
 * Receives a location result: its type, two coordinates and a heading angle.
 */
package com.norbetor.android.wrapmv.service;

import com.norbetor.android.map.geometry.FMTotalMapCoord;

/**
 * 定位到位回调
 */
public interface OnFMReceiveLocationListener {
	public void onReceiveLocation(int pType, FMTotalMapCoord pTotalMapCoord, FMTotalMapCoord pPositionInMap, float pAngle);

}
