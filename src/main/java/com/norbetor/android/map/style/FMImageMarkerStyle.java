package com.norbetor.android.map.style;

import android.graphics.Bitmap;

/**
 * 图片标注风格样式
 */
public class FMImageMarkerStyle extends FMStyle{
	/** 图片路径 */
	private String imagePath;
	/** 图片当前的位置 */
	protected FMResource.FMResouceFrom currReslocation = FMResource.FMResouceFrom.PIC_SDCARD;
	/** 图标图片 */
	protected Bitmap bitmap;
	/** 图片标注的宽度 */
	protected int width;
	/** 图片标注的高度 */
	protected int height;

	/** 图片的旋转角度 */
	protected float angle;
   
	/** 标注位置类型 */
	protected FMNodeOffsetType markerOffsetType = FMNodeOffsetType.FMNODE_MODEL_ABOVE;
	
	/** 自定义标注高度 */
	protected float customHeightOffset = -1.0f;
	
	/** 标注深度*/
	protected FMImageMarkerDepthMode markerDepthMode = FMImageMarkerDepthMode.DEPTH_ALAWYS_PASS;

	public FMImageMarkerStyle() {
		super();
	}
	
	/**
	 * 设置图标图片
	 * @param bitmap 图标图片
	 */
	public void setMarkerBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * 获取图标图片
	 * @return 图标图片
	 */
	public Bitmap getMarkerBitmap() {
		return bitmap;
	}
	
	/****
	 * 功能描述：设置SDCard下的资源文件<br>
	 * 保存的路径：sdCardPath+PIC_SDCARD_STR;<br>
	 * @param sdCardPath 图片绝对路径
	 */
	public void setImageFromSDcard(String sdCardPath) {
		// A null path is ignored, and the previous image and source are kept.
		if(sdCardPath != null){
			currReslocation = FMResource.FMResouceFrom.PIC_SDCARD;
			// All three sources share one imagePath, each tagged by its own suffix. The last
			// setter wins, and the other getters then find no matching suffix and return null or
			// 0.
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
		// lastIndexOf strips only the trailing suffix. With no SD-card suffix, as after an assets
		// or resource setter, this returns null.
		int pos = imagePath.lastIndexOf(FMResource.PIC_SDCARD_STR);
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
		// Resource ID 0 is ignored, so 0 can mean "no resource" in getImageFromRes.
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
		// The prefix is the decimal ID written by setImageFromRes. resID 42 is stored as "42" plus
		// PIC_RES_STR and read back as 42.
		return Integer.parseInt(imagePath.substring(0, pos));
	}
	
	protected String getImagePath() {
		
		return imagePath;
	}
	
	/**
	 * 获取图标宽度
	 * @return 图标宽度 (单位：px)
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设置图标宽度
	 * @param width 图标宽度 (单位：px)
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 获取图标高度
	 * @return 图标高度 (单位：px)
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 设置图标高度
	 * @param height 图标高度 (单位：px)
	 */
	public void setHeight(int height) {
		this.height = height;
	}	
	
	/**
	 * 设置图标模型偏移类型
	 * @param type 标注位置类型
	 *  <p>FMNODE_MODEL_ABOVE, // 模型上
     *  <p>FMNODE_EXTENT_ABOVE, // 模型范围上
     *  <p>FMNODE_CUSTOM_HEIGHT, // 自定义高度
	 */
	public void setFMNodeOffsetType(FMNodeOffsetType type) {
		this.markerOffsetType = type;
	}
	
	
	/**
	 * 获取模型偏移类型
	 * @return 标注位置类型
	 * <p>FMNODE_MODEL_ABOVE, // 模型上
	 * <p>FMNODE_EXTENT_ABOVE, // 模型范围上
	 * <p>FMNODE_CUSTOM_HEIGHT, // 自定义高度
	 */
	public FMNodeOffsetType getFMNodeOffsetType() {
		return this.markerOffsetType;
	}
	
	
	/**
	 * 设置标注深度模式
	 * @param mode 标注深度
	 *  <p>DEPTH_LESS_PASS 进行深度测试，可被遮挡
     *  <p>DEPTH_ALAWYS_PASS 总是显示图标
	 */
	public void setFMImageMarkerDepthMode(FMImageMarkerDepthMode mode) {
		this.markerDepthMode = mode;
	}
	
	
	/**
	 * 获取标注深度模式
	 * @return 标注深度
	 * <p>DEPTH_LESS_PASS 进行深度测试，可被遮挡
     * <p>DEPTH_ALAWYS_PASS 总是显示图标
	 */
	public FMImageMarkerDepthMode getFMImageMarkerDepthMode() {
		return this.markerDepthMode;
	}
	
	/**
	 * 标注深度模式
	 */
	public static enum FMImageMarkerDepthMode{
		/** 进行深度测试，可被遮挡 */
		DEPTH_LESS_PASS(0),
		
		/** 深度测试总是通过，总是显示 */
		DEPTH_ALAWYS_PASS(1);
		
		private int id;
		
		FMImageMarkerDepthMode(int id){
			this.id = id;
		}
		public int getID(){
			return this.id;
		}
	}
	/**
	 * 获取图片标注自定义高度
	 * @return 自定义高度(单位:米)
	 */
	public float getCustomHeightOffset() {
		// Returns -1 whenever the offset type is not FMNODE_CUSTOM_HEIGHT, whatever value is
		// stored.
		if(this.markerOffsetType != FMNodeOffsetType.FMNODE_CUSTOM_HEIGHT){
			return -1.0f;
		}
		return this.customHeightOffset;
	}


	/**
	 * 设置图片标注自定义高度
	 * @param customHeightOffset 自定义高度(单位:米)
	 */
	public void setCustomHeightOffset(float customHeightOffset) {
		// Ignored unless the offset type is already FMNODE_CUSTOM_HEIGHT, so call
		// setFMNodeOffsetType first. A value stored earlier survives a later change of type.
		if(this.markerOffsetType == FMNodeOffsetType.FMNODE_CUSTOM_HEIGHT){
			this.customHeightOffset = customHeightOffset;
		}
	}
	
	/**
	 * 设置图标的旋转角度
	 * @param angle 角度
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	/**
	 * 获取图标的旋转角度
	 * @return angle 角度
	 */
	public float getAngle() {
		return this.angle;
	}

}
