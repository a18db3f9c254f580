/*
 * Package-private tags naming where an image comes from: an enum that records the source, and
 * suffix strings that the style setters append to paths.
 */
package com.norbetor.android.map.style;

/**
 * 素材资源类型<br>
 */
class FMResource {

	
	enum FMResouceFrom{
		/** 资源从sdcard读取的资源路径   */
		PIC_SDCARD,
		/** 资源从assets目录读取的资源路径    */
		PIC_ASSETS,
		/** 资源从res下的drawable下的资源路径    */
		PIC_RES,
	}
	
	/**
	 * 记录资源为sd卡中的图片
	 */
	 public final static String PIC_SDCARD_STR      = "_pic_device_sdcard_2015_";
	 
	 /**
	  * 图片从Assets目录下
	  */
     public final static String PIC_ASSETS_STR      = "_pic_app_assets_2015_";
     
     /**
      * 图片为资源文件
      */
     public final static String PIC_RES_STR      = "_pic_app_res_2015_";
}
