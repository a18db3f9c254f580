package com.norbetor.android;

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
	 * These values are static and shared across the process; this class never assigns them itself.
	 */
	public static int deviceWidth;
	public static int deviceHeight;
	
	/**
	 * The constructor is protected, so instances come only from subclasses or this package.
	 */
	protected FMDevice(){}
}
