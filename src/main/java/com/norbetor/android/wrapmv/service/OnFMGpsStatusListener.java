/*
 * Callbacks for GPS state: out of service, unavailable or available.
 */
package com.norbetor.android.wrapmv.service;

/**
 * GPS状态监听
 */
public interface OnFMGpsStatusListener {
	public void gpsOutOfService();
	public void gpsUnAvailable();
	public void gpsAvailable();

}
