/*
 * Receives the result of a MAC address lookup, which is empty when the lookup fails.
 */
package com.norbetor.android.wrapmv.service;

/**
 * 获取Mac地址监听
 */

public interface OnFMMacAddressListener {
	
	public void onMacAddress(String pMacAddress);
}
