/*
 * Holds the drawing settings for a line marker: width, colour, line type and mode, plus an
 * optional image source. Each image setter appends a source suffix to its argument, stores the
 * result in imagePath and records the source in currReslocation. The matching getter finds that
 * suffix with lastIndexOf and returns the text before it, or null or 0 if the path is unset or was
 * tagged for another source. getImagePath passes the tagged string on to subclasses or
 * same-package code.
 */
package com.norbetor.android.map.style;

import android.graphics.Color;

/***
 * 线条标注风格样式
 */
public class FMLineMarkerStyle extends FMStyle {
	/** 线的宽度 */
	protected float lineWidth;
	/** 颜色  */
	protected int fillColor;
	/** 线型 */
	protected int lineType;
	/** 线的模式 */
	protected int lineMode;
	
	/** 图片路径 */
	private String imagePath;
	/** 图片当前的位置 */
	protected FMResource.FMResouceFrom currReslocation = FMResource.FMResouceFrom.PIC_SDCARD;
	
	/**
	 * Defaults to width 1.0, red, and line type 4; line mode is set to 2 by the three-argument
	 * constructor.
	 */
	public FMLineMarkerStyle() {
		this(1.0f, Color.RED, 4);
	}

	public FMLineMarkerStyle(float lineWidth, int fillColor, int lineType) {
		super();
		this.lineWidth = lineWidth;
		this.fillColor = fillColor;
		this.lineType = lineType;
		// lineMode is not a constructor parameter, so every new instance starts at 2 until
		// setLineMode changes it.
		this.lineMode = 2;
	}
	
	/****
	 * 功能描述：设置SDCard下的资源文件<br>
	 * 保存的路径：sdCardPath+PIC_SDCARD_STR;<br>
	 * @param sdCardPath 图片绝对路径
	 */
	public void setImageFromSDcard(String sdCardPath) {
		// A null path is ignored, leaving any earlier image path and source in place.
		if(sdCardPath != null){
			currReslocation = FMResource.FMResouceFrom.PIC_SDCARD;
			imagePath = sdCardPath + FMResource.PIC_SDCARD_STR;
		}
	}
	
	/***
	 * 功能描述：获取SDCard的资源绝对路径<br>
	 * @return 返回SDCard的资源绝对路径
	 */
	public String getImageFromSDcard(){
		if(imagePath == null){
			return null;
		}		
		// Example: after setImageFromSDcard("a.png") the stored path is "a.png" followed by the
		// suffix; lastIndexOf finds the suffix at index 5, and substring(0, 5) gives back "a.png".
		int pos = imagePath.lastIndexOf(FMResource.PIC_SDCARD_STR);
		// -1 means the stored path was not tagged by the SD-card setter, so there is no SD-card
		// path to report.
		if(pos == -1){
			return null;
		}		
		return imagePath.substring(0, pos);
	}

	/*****
	 * 功能描述：设置Assets目录下的图片<br>
	 * 保存的路径：assetsFileName+PIC_ASSETS_STR<br>
	 * @param assetsFileName 图片名称, 相对路径(在assets目录下)
	 */
	public void setImageFromAssets(String assetsFileName) {
		if(assetsFileName != null){
			currReslocation = FMResource.FMResouceFrom.PIC_ASSETS;
			imagePath = assetsFileName + FMResource.PIC_ASSETS_STR;
		}
	}
	
	/***
	 * 功能描述：获取Assets资源文件路径<br>
	 * @return  返回Assets资源路径名称, 相对路径(在assets目录下)
	 */
	public String getImageFromAssets(){
		if(imagePath == null){
			return null;
		}		
		int pos = imagePath.lastIndexOf(FMResource.PIC_ASSETS_STR);
		if(pos == -1){
			return null;
		}		
		return imagePath.substring(0, pos);
	}
	
	/****
	 * 功能描述：设置apk包中资源文件<br>
	 * 保存的路径: resID+PIC_RES_STR<br>
	 * @param resID 图片ID(R文件格式)
	 */
	public void setImageFromRes(int resID) {
		// Zero is skipped, and getImageFromRes also returns 0 when no resource was set, so 0
		// stands for no resource ID.
		if(resID != 0){
			currReslocation = FMResource.FMResouceFrom.PIC_RES;
			imagePath = resID + FMResource.PIC_RES_STR;
		}
	}	

	/***
	 * 功能描述：获取apk包中资源文件<br>
	 * @return 返回资源ID(R文件格式)
	 */
	public int getImageFromRes(){
		if(imagePath == null){
			return 0;
		}		
		int pos = imagePath.lastIndexOf(FMResource.PIC_RES_STR);
		if(pos == -1){
			return 0;
		}		
		// Example: setImageFromRes(42) stores "42" plus the suffix; the suffix is found at index
		// 2, and parseInt("42") returns 42.
		return Integer.parseInt(imagePath.substring(0, pos));
	}

	/**
	 * Returns the tagged string with its suffix attached, not the bare path.
	 */
	protected String getImagePath() {
		return imagePath;
	}
	

	/**
	 * 获取线条的宽度
	 * @return 线条的宽度(单位：px)
	 */
	public float getLineWidth() {
		return lineWidth;
	}

	/**
	 * 设置线条的宽度
	 * @param lineWidth 线条的宽度(单位：px)
	 */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * 获取线条的颜色
	 * @return 线条颜色
	 */
	public int getFillColor() {
		return fillColor;
	}

	/**
	 * 设置线条的颜色
	 * @param fillColor 线条颜色
	 */
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * 获取线条类型
	 * @return 线条类型
	 */
	public int getLineType() {
		return lineType;
	}

	/**
	 * 设置线条类型
	 * @param lineType 线条类型
	 */
	public void setLineType(int lineType) {
		this.lineType = lineType;
	}
	
	/**
	 * 获取线条模式
	 * @return 线条模式
	 */
	public int getLineMode() {
		return lineMode;
	}

	/**
	 * 设置线条模式
	 * @param lineMode 线条模式
	 */
	public void setLineMode(int lineMode) {
		this.lineMode = lineMode;
	}
}
