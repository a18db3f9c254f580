/*
 * Exposes screen metrics, IPv4 address and build identity via static members. Density, DPI and
 * unit conversion read sDisplayMetrics, which must be set first or they throw
 * NullPointerException.
 */
package com.norbetor.android;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 对设备的屏幕尺寸进行处理，获取密度、宽、高
 * 
 */
public class FMDevice {

	/**
	 * 当前设备的分辨率尺寸
	 */
	public static float deviceDensity;
	/**
	 * getDeviceDensity reads sDisplayMetrics, not these fields, so the two can differ.
	 */
	public static int deviceWidth;
	public static int deviceHeight;

	/**
	 * 屏幕显示信息，由FMMapSDK.init设置
	 */
	public static DisplayMetrics sDisplayMetrics;
	
	protected FMDevice(){}

	/**
	 * 获取屏幕密度
	 */
	public static float getDeviceDensity() {
		return sDisplayMetrics.density;
	}

	/**
	 * 获取屏幕DPI
	 */
	public static int getDeviceDensityDpi() {
		return sDisplayMetrics.densityDpi;
	}

	/**
	 * 按单位换算为像素
	 *
	 * @param unit {@link TypedValue}中的单位，如TypedValue.COMPLEX_UNIT_DIP
	 * @param size 尺寸
	 */
	public static float applyDimension(int unit, float size) {
		// With COMPLEX_UNIT_DIP and size 10 at density 2.0, this returns 20 pixels.
		return TypedValue.applyDimension(unit, size, sDisplayMetrics);
	}

	/**
	 * 获取设备的IPv4地址，没有网络时返回""
	 */
	public static String getIpAddress(Context context) {
		try {
			// The first non-loopback IPv4 address in enumeration order wins; any exception while
			// listing yields an empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}
}
