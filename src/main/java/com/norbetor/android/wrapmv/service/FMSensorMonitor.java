/*
 * Lifecycle of a sensor source: init with a context, then start and stop.
 */
package com.norbetor.android.wrapmv.service;

import android.content.Context;

/**
 * 传感器监听接口
 */
interface FMSensorMonitor {
	
	public void init(Context pContext);
	
	public void start();
	
	public void stop();

}
