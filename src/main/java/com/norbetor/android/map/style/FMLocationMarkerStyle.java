/*
 * Holds settings for a location marker built from two images, an active one and a static one, plus
 * a rotation angle and a size in pixels. Each of the six image setters appends a source suffix to
 * its argument, stores the result in the active or static path, and records the source in the
 * single shared currReslocation field. The getters strip the suffix with lastIndexOf and return
 * null or 0 when the path is unset or was tagged for another source. getPointerImagePath and
 * getDomeImagePath expose the tagged strings for the active and static images.
 */
package com.norbetor.android.map.style;

/**
 * 定位标注风格样式
 */
public class FMLocationMarkerStyle extends FMStyle {
	/** 扇形标注动态图片的名称 */
	protected String activeImagePath;
	
	/** 扇形标注静态图片的名称 */
	protected String staticImagePath;
	
	/** 图片当前的位置 */
	protected FMResource.FMResouceFrom currReslocation = FMResource.FMResouceFrom.PIC_SDCARD;
	
	/** 扇形的旋转角度 */
	protected float angle;
	
	/** 扇形标注的宽度 */
	protected int width;
	
	/** 扇形标注的高度 */
	protected int height;
	
	/****
	 * 功能描述：设置SDCard下的资源文件<br>
	 * 保存的路径：sdCardPath+PIC_SDCARD_STR;<br>
	 * @param sdCardPath 图片绝对路径
	 */
	public void setActiveImageFromSDcard(String sdCardPath) {
		// currReslocation is shared by both images and reflects only the setter that ran last;
		// setting the static image from assets after the active one from the SD card leaves it at
		// PIC_ASSETS.
		currReslocation = FMResource.FMResouceFrom.PIC_SDCARD;
		activeImagePath = sdCardPath + FMResource.PIC_SDCARD_STR;
	}
	
	/***
	 * 功能描述：获取SDCard的资源绝对路径<br>
	 * @return 返回SDCard的资源绝对路径
	 */
	public String getActiveImageFromSDcard(){
		if(activeImagePath == null){
			return null;
		}		
		
		// lastIndexOf is used so that, if the path itself contains the suffix text, only the copy
		// appended at the end is cut off.
		int pos = activeImagePath.lastIndexOf(FMResource.PIC_SDCARD_STR);
		if(pos == -1){
			return null;
		}		
		return activeImagePath.substring(0, pos);
	}

	/*****
	 * 功能描述：设置Assets目录下的图片<br>
	 * 保存的路径：assetsFileName+PIC_ASSETS_STR<br>
	 * @param assetsFileName  图片名称, 相对路径(在assets目录下)
	 */
	public void setActiveImageFromAssets(String assetsFileName) {
		currReslocation = FMResource.FMResouceFrom.PIC_ASSETS;
		activeImagePath = assetsFileName + FMResource.PIC_ASSETS_STR;
	}
	
	/***
	 * 功能描述：获取Assets资源文件路径<br>
	 * @return  返回Assets资源路径名称, 相对路径(在assets目录下)
	 */
	public String getActiveImageFromAssets(){
		if(activeImagePath == null){
			return null;
		}
		
		int pos = activeImagePath.lastIndexOf(FMResource.PIC_ASSETS_STR);
		if(pos == -1){
			return null;
		}		
		return activeImagePath.substring(0, pos);
	}
	
	/****
	 * 功能描述：设置apk包中资源文件<br>
	 * 保存的路径: resID+PIC_RES_STR<br>
	 * @param resID 图片ID(R文件格式)
	 */
	public void setActiveImageFromRes(int resID) {
		// resID is not checked here: 0 is stored like any other ID, and getActiveImageFromRes then
		// returns 0, just as it does when nothing is set.
		currReslocation = FMResource.FMResouceFrom.PIC_RES;
		activeImagePath = resID + FMResource.PIC_RES_STR;
	}	

	/***
	 * 功能描述：获取apk包中资源文件<br>
	 * @return 返回资源ID(R文件格式)
	 */
	public int getActiveImageFromRes(){
		if(activeImagePath == null){
			return 0;
		}		
		int pos = activeImagePath.lastIndexOf(FMResource.PIC_RES_STR);
		if(pos == -1){
			return 0;
		}		
		// Example: setActiveImageFromRes(7) stores "7" plus the suffix; the suffix sits at index
		// 1, so parseInt("7") returns 7.
		return Integer.parseInt(activeImagePath.substring(0, pos));
	}
	
	/****
	 * 功能描述：设置SDCard下的资源文件<br>
	 * 保存的路径：sdCardPath+PIC_SDCARD_STR;<br>
	 * @param sdCardPath 图片绝对路径
	 */
	public void setStaticImageFromSDcard(String sdCardPath) {
		currReslocation = FMResource.FMResouceFrom.PIC_SDCARD;
		staticImagePath = sdCardPath + FMResource.PIC_SDCARD_STR;
	}
	
	/***
	 * 功能描述：获取SDCard的资源绝对路径<br>
	 * @return 返回SDCard的资源绝对路径
	 */
	public String getStaticImageFromSDcard(){
		if(staticImagePath == null){
			return null;
		}		
		
		// A path set through the assets or resource setter carries a different suffix, so this
		// search usually fails and null is returned.
		int pos = staticImagePath.lastIndexOf(FMResource.PIC_SDCARD_STR);
		if(pos == -1){
			return null;
		}		
		return staticImagePath.substring(0, pos);
	}

	/*****
	 * 功能描述：设置Assets目录下的图片<br>
	 * 保存的路径：assetsFileName+PIC_ASSETS_STR<br>
	 * @param assetsFileName  图片名称, 相对路径(在assets目录下)
	 */
	public void setStaticImageFromAssets(String assetsFileName) {
		currReslocation = FMResource.FMResouceFrom.PIC_ASSETS;
		staticImagePath = assetsFileName + FMResource.PIC_ASSETS_STR;
	}
	
	/***
	 * 功能描述：获取Assets资源文件路径<br>
	 * @return  返回Assets资源路径名称, 相对路径(在assets目录下)
	 */
	public String getStaticImageFromAssets(){
		if(staticImagePath == null){
			return null;
		}
		int pos = staticImagePath.lastIndexOf(FMResource.PIC_ASSETS_STR);
		if(pos == -1){
			return null;
		}		
		return staticImagePath.substring(0, pos);
	}
	
	/****
	 * 功能描述：设置apk包中资源文件<br>
	 * 保存的路径: resID+PIC_RES_STR<br>
	 * @param resID 图片ID(R文件格式)
	 */
	public void setStaticImageFromRes(int resID) {
		currReslocation = FMResource.FMResouceFrom.PIC_RES;
		staticImagePath = resID + FMResource.PIC_RES_STR;
	}	

	/***
	 * 功能描述：获取apk包中资源文件<br>
	 * @return 返回资源ID(R文件格式)
	 */
	public int getStaticImageFromRes(){
		if(staticImagePath == null){
			return 0;
		}		
		int pos = staticImagePath.lastIndexOf(FMResource.PIC_RES_STR);
		if(pos == -1){
			return 0;
		}		
		return Integer.parseInt(staticImagePath.substring(0, pos));
	}
	
	/**
	 * Returns the active image's stored string with its source suffix still attached.
	 */
	protected String getPointerImagePath() {
		return this.activeImagePath;
	}
	/**
	 * Likewise for the static image; the suffix stays on.
	 */
	protected String getDomeImagePath() {
		return this.staticImagePath;
	}
	
	/**
	 * 获取扇形的旋转角度
	 * @return 扇形的旋转角度
	 */
	public float getAngle() {
		return this.angle;
	}
	
	/**
	 * 设置扇形的旋转角度
	 * @param angle 扇形的旋转角度
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}
	
	/**
	 * 获取扇形标注的宽度 
	 * @return 扇形标注的宽度 (单位：px)
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设置扇形标注的宽度
	 * @param width 扇形标注的宽度(单位：px)
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 获取扇形标注的高度
	 * @return 扇形标注的高度(单位：px)
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 设置扇形标注的高度
	 * @param height 扇形标注的高度(单位：px)
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	

}
