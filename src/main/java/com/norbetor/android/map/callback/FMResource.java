/*
 * String tags and an enum that mark whether a picture comes from the SD card, assets or resources.
 */
package com.norbetor.android.map.callback;

/**
 * 图片资源来源的标志
 */
class FMResource {
	public static final String PIC_SDCARD_STR = "pic_sd_fm2015";
	public static final String PIC_ASSETS_STR = "pic_as_fm2015";
	public static final String PIC_RES_STR = "pic_rs_fm2015";
	enum FMResouceFrom {
		PIC_SDCARD, PIC_ASSETS, PIC_RES
	}
}
