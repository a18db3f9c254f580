package com.norbetor.android.wrapmv.service;

import com.norbetor.android.wrapmv.entity.FMZone;

/**
 * 获取分区信息的监听
 */

public interface OnFMZoneListener {
	/**
	 * 获得分区回调
	 * @param pZone 分区
	 */
	public void onZone(FMZone pZone);

}
