/*
 * Callbacks for Wi-Fi positioning: availability, log text, position or map server errors, and
 * delay time.
 */
package com.norbetor.android.wrapmv.service;

/**
 * WIFI监听
 */
public interface OnFMWifiStatusListener {
	public void wifiAvailable();
	public void logText(String pMessage);
	public void wifiPositionServerError();
	public void wifiMapServerError();
	public void wifiDelayTime(int pDelayTime);

}
