package com.norbetor.android.map.style;

import android.graphics.Typeface;

public class FMTextMarkerStyle extends FMStyle{

	/** 文本的大小（单位：px）*/
	protected float fontSize;
	/** 字体类型 */
	protected Typeface typeface;
	/** 字体填充颜色 */
	protected int fillColor;
	/** 字体描边颜色 */
	protected int strokeColor;
	/** 字体描边宽度(单位:px) */
	protected float strokeWidth;
	
	/** 标注位置类型 */
	protected FMNodeOffsetType markerOffsetType = FMNodeOffsetType.FMNODE_MODEL_ABOVE;
	
	/** 自定义标注高度 */
	protected float customHeightOffset = -1.0f;
	
	public FMTextMarkerStyle(){
		
		// Fill and stroke colors stay at 0, which Android reads as fully transparent, until they
		// are set.
		this.strokeWidth = 2f;
		this.fontSize = 12;
		// Font size is 12 px, stroke width 2 px and the typeface sans-serif unless changed.
		this.typeface = Typeface.SANS_SERIF;
	}
	
	/**
	 * 获取字体标注的大小
	 * @return 字体标注的大小
	 */
	public float getFontSize() {
		return fontSize;
	}
	
	/**
	 * 设置字体标注的大小
	 * @param fontSize 字体标注的大小（单位：px）
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	
	/**
	 * 获取字体标注的字体类型
	 * @return 字体标注的字体类型	
	 */
	public Typeface getTypeface() {
		return typeface;
	}
	/**
	 * 设置字体标注的字体类型
	 * @param typeface 字体标注的字体类型	
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	/**
	 * 获取字体标注的填充颜色
	 * @return 字体标注的填充颜色
	 */
	public int getFillColor() {
		return fillColor;
	}
	
	/**
	 * 设置字体标注的填充颜色
	 * @param c 字体标注的填充颜色
	 */
	public void setFillColor(int c) {
		this.fillColor = c;
	}
	
	/**
	 * 获取字体标注描边颜色
	 * @return 字体标注描边颜色
	 */
	public int getStrokeColor() {
		return strokeColor;
	}
	
	/**
	 * 设置字体标注的描边颜色
	 * @param c 字体标注的描边颜色
	 */
	public void setStrokeColor(int c) {
		this.strokeColor = c;
	}
	
	/**
	 * 获取字体标注描边宽度
	 * @return 字体标注描边宽度
	 */
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	/**
	 * 设置字体标注的描边宽度
	 * @param w 字体标注的描边宽度
	 */
	public void setStrokeWidth(float w) {
		this.strokeWidth = w;
	}
	
	/**
	 * 设置字体标注位置类型
	 * @param type 标注位置类型
	 *  <p>FMNODE_MODEL_ABOVE, // 模型上
     *  <p>FMNODE_EXTENT_ABOVE, // 模型范围上
     *  <p>FMNODE_CUSTOM_HEIGHT, // 自定义高度
	 */
	public void setFMNodeOffsetType(FMNodeOffsetType type) {
		this.markerOffsetType = type;
	}
	
	
	/**
	 * 获取字体标注位置类型
	 * @return 标注位置类型
	 * <p>FMNODE_MODEL_ABOVE, // 模型上
	 * <p>FMNODE_EXTENT_ABOVE, // 模型范围上
	 * <p>FMNODE_CUSTOM_HEIGHT, // 自定义高度
	 */
	public FMNodeOffsetType getFMNodeOffsetType() {
		return this.markerOffsetType;
	}
	
	
	/**
	 * 获取字体标注自定义高度
	 * @return 自定义高度(单位:米)
	 */
	public float getCustomHeightOffset() {
		// Returns -1 unless the offset type is FMNODE_CUSTOM_HEIGHT.
		if(this.markerOffsetType != FMNodeOffsetType.FMNODE_CUSTOM_HEIGHT){
			return -1.0f;
		}
		return this.customHeightOffset;
	}


	/**
	 * 设置字体标注自定义高度
	 * @param customHeightOffset 自定义高度(单位:米)
	 */
	public void setCustomHeightOffset(float customHeightOffset) {
		// Ignored unless the offset type is already FMNODE_CUSTOM_HEIGHT, so set the type first.
		// An earlier value survives type changes.
		if(this.markerOffsetType == FMNodeOffsetType.FMNODE_CUSTOM_HEIGHT){
			this.customHeightOffset = customHeightOffset;
		}
	}
	
}
