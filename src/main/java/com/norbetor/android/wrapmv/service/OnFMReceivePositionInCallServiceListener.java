package com.norbetor.android.wrapmv.service;

import com.norbetor.android.map.geometry.FMTotalMapCoord;

/**
 * 上报位置的获取
 */

public interface OnFMReceivePositionInCallServiceListener {
	
	/**
	 * 获取上报的位置
	 * @param pMacAddress mac 地址
	 * @param pTotalMapCoord 坐标体
	 */
	public void onReceivePositionInCallService(String pMacAddress, FMTotalMapCoord pTotalMapCoord);

}
