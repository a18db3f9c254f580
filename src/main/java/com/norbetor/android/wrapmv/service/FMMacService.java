/*
 * Looks up this device's hardware address by sending its current Wi-Fi IPv4 address to an HTTP
 * service. getHostIP turns WifiManager's integer address into dotted text. handleTask sends a GET
 * with that text appended to URL_MAC, reads the whole body as JSON and takes its "hardware" field
 * in upper case. The callback variant runs the lookup on the shared executor, while the other
 * variant blocks its caller. Every lookup, failed or not, overwrites the cached value that
 * getMacAddressCache returns.
 */
package com.norbetor.android.wrapmv.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.norbetor.android.data.FMExecutorServiceManager;
import com.norbetor.android.utils.FMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 获取mac地址类
 */

public class FMMacService {
	
	/**
	 * Created eagerly, but the constructor is public, so any other instance keeps its own separate
	 * cache.
	 */
	private static FMMacService mInstance = new  FMMacService();
	/**
	 * Starts as "" and holds the last handleTask result; a failed lookup stores "" and replaces an
	 * earlier good value.
	 */
	private AtomicReference<String> mLocalMacAddress;
	/**
	 * The IP is appended as the query value with no encoding, so any change here must still end in
	 * a parameter that takes it.
	 */
	public static String URL_MAC="http://203.0.113.104:18081/dhcp/getMacAddressByIP?ip=";
	
	public FMMacService() {
		mLocalMacAddress = new AtomicReference<String>("");
	}

	
	public static FMMacService instance() {
		return mInstance;
	}
	
	/**
	 * The listener is called on the caller's thread when the IP is empty, and otherwise later on
	 * an executor thread.
	 */
	public void getMacAddress(Context pContext, OnFMMacAddressListener pListener) {
		String ip = getHostIP(pContext);
		requestMacAddress(ip, pListener);
	}
	
	/**
	 * Blocks until the HTTP exchange finishes or fails, so call it off the main thread.
	 */
	public String getMacAddress(Context pContext) {
		String ip = getHostIP(pContext);
		if ("".equals(ip)) {
			return "";
		}
		return handleTask(ip);
	}
	
	private void requestMacAddress(final String ip, final OnFMMacAddressListener pListener) {
		if(ip==null || ip.equals("")){
			if (pListener != null) {
				pListener.onMacAddress("");
			}
			return;
		}
		FMExecutorServiceManager.getFMExecutorServiceManager().getExecutorService().submit(new Runnable() {

			@Override
			public void run() {
				// With a null listener the submitted task does nothing, so no lookup runs and the
				// cache is not updated.
				if (pListener != null) {
					pListener.onMacAddress(handleTask(ip));
				}
			}
			
		});
	}
	
	private String handleTask(String ip){
		String strMacAddress = "";
		HttpURLConnection con = null;
		InputStream is =null;
		try {
			String strUrl=URL_MAC+ip;
			URL url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			// Only connecting is limited to 10 s; reading uses the connection's default read
			// timeout.
			con.setConnectTimeout(10 * 1000); 
			is = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			// reading from the http server
			BufferedReader reader = new BufferedReader(isr);
			String line = null;
			StringBuffer sb = new StringBuffer();
			// Lines are joined without separators, which leaves JSON content unchanged.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			isr.close();
			JSONObject jsonObject = new JSONObject(sb.toString());
			// A missing "hardware" field throws JSONException, which is caught, so the result
			// stays "".
			String mac = jsonObject.getString("hardware");
			strMacAddress = mac;
		} catch (Exception e) {
			FMLog.le("ContentValues"+ "getMacAddress", e.getMessage());
		}finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				FMLog.e("ContentValues"+ "getMacAddress", e.getMessage());
			}
			if (con != null) {
				con.disconnect();
			}
		}
		// For example, a reply of "0a:1b" becomes "0A:1B".
		strMacAddress = strMacAddress.toUpperCase();
		mLocalMacAddress.set(strMacAddress);
		return strMacAddress;
	}
	
	public String getMacAddressCache() {
		return mLocalMacAddress.get();
	}
	
	private static String getHostIP(Context pContext) {
		WifiManager wifiManager = (WifiManager) pContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = wifiManager.getConnectionInfo();
		// The platform gives the IPv4 address as an int, which Formatter renders as dotted text.
		int ip = wifi.getIpAddress();
		return Formatter.formatIpAddress(ip);
	}

}
