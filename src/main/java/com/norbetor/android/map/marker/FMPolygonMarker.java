/*
 * Describes a polygon marker in one of three shapes: a free vertex list, a circle given by center,
 * radius and segment count, or a rectangle given by two corners. The public constructor chosen
 * sets polygonType to 0, 1 or 2 and fills in only that shape's fields, while the other fields keep
 * their defaults. Style, group, offset mode and custom height only change Java fields. Within this
 * class, contain is the only method that calls native code.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

public class FMPolygonMarker extends FMNode{
	
	private int groupId;																			//分组id
	private ArrayList<FMMapCoord> positionList = new ArrayList<FMMapCoord>();	//顶点
	private FMMapCoord circleCenter;																//圆形标志时的中心
	private float circleRadius; 																	//圆形标志时的半径
	private int circleSegments; 																	//整圆分段数
	/**
	 * Stays an array of two nulls unless the rectangle constructor ran.
	 */
	private FMMapCoord[] rect = new FMMapCoord[2];													//矩形标志时的左上顶点和右下顶点
	private int polygonType = 0;																	//标记多边形类型  0：任意多边形、1：圆形、2：矩形
	private PolygonMarkerStyle polygonStyle = new PolygonMarkerStyle();							//多边形样式类
	private FMPolygonMarkerOffsetMode offsetMode = FMPolygonMarkerOffsetMode.FMNODE_FMMODEL_ABOVE;		//多边形绘制高度偏移量
	private float customHeightOffset = -1F;													//绘制标注点的自定义高度偏移，默认小于零
	
	/**
	 * 保存多边形样式
	 *
	 */
	protected static class PolygonMarkerStyle{

		private int color = 0xFFFF0000;			// 标注颜色
		private float alpha = 0.5f;				// 绘制透明度
		private float strokeWidth = 2.0f;		// 绘制线宽度
		private int strokeColor = 0xFF00FF00;	// 绘制线颜色

		/**
		 * 获取多边形颜色
		 * 
		 * @return 多边形颜色
		 */
		public int getColor() {
			return color;
		}

		/**
		 * 获取多边形透明度
		 * 
		 * @return 多边形透明度
		 */
		public float getAlpha() {
			return alpha;
		}

		/**
		 * 设置多边形颜色
		 * 
		 * @param pColor
		 *            多边形颜色
		 */
		public void setColor(int pColor) {
			color = pColor;
		}

		/**
		 * 设置多边形透明度
		 * 
		 * @param pAlpha
		 *            多边形透明度(0-1)
		 */
		public void setAlpha(float pAlpha) {
			alpha = pAlpha;
		}

		/**
		 * 设置边框线宽度
		 */
		public void setStrokeWidth(float pStrokeWidth){
			strokeWidth = pStrokeWidth;
		}
		
		/**
		 * 获取边框线宽度
		 * 
		 * @return 边框线宽度
		 */
		public float getStrokeWidth() {
			return strokeWidth;
		}

		
		/**
		 * 设置边框线颜色
		 */
		public void setStrokeColor(int pStrokeColor){
			strokeColor = pStrokeColor;
		}
		
		/**
		 * 获取边框线颜色值
		 */
		public int getStrokeColor(){
			return strokeColor;
		}
		
	}
	
	/**
	 * Wraps an existing native polygon by handle; polygonType stays 0 and no shape data is filled
	 * in.
	 */
	protected FMPolygonMarker(long handle){
		this.handle = handle;
		nodeType = FMNodeType.FMNODE_POLYGON;
	}
	
	protected void setHandle(long handle){
		this.handle = handle;
	}
	
	protected void setLayerHandle(long layerHandle){
		this.layerHandle = layerHandle;
	}
	
	protected PolygonMarkerStyle getPolygonStyle(){
		return polygonStyle;
	}
	
	protected int getOffsetEnumValue(){
		return offsetMode.getValue();
	}
	
	protected int getPolygonType(){
		return polygonType;
	}
	
	protected int getCircleSegments(){
		return circleSegments;
	}
	
	/**
	 * 自定义任意多边形构造函数
	 * @param pPositionList FMMapCoord类型的列表
	 */
	public FMPolygonMarker(ArrayList<FMMapCoord> pPositionList){
		// An invalid list is only logged; the list is still stored and the marker is still built.
		if(pPositionList.contains(null) || pPositionList.size() < 2){				//判断列表中是否包含空坐标点, 总点数不能少于2
			FMLog.le("add polygon marker ERROR", "marker positionList contains null or size <= 2");
		}
		// The caller's list is stored by reference, so later changes to it show through
		// getPositionList.
		positionList = pPositionList;
		nodeType = FMNodeType.FMNODE_POLYGON;
		polygonType = 0;
	}
	
	/**
	 * 自定义整圆
	 * @param pCenter 整圆中心
	 * @param pRadius 整圆半径
	 * @param pSegments 整圆分段数
	 */
	public FMPolygonMarker(FMMapCoord pCenter, float pRadius, int pSegments){
		if(pCenter == null){								//判断中心坐标点是否存在, 存在:正常执行；不存在：log错误
			FMLog.le("add polygon marker ERROR", "marker center is null");
		}
		// Radius and segment count are stored without any range check.
		circleCenter = pCenter;
		circleRadius = pRadius;
		circleSegments = pSegments;
		nodeType = FMNodeType.FMNODE_POLYGON;
		polygonType = 1;
	}
	
	/**
	 * 自定义矩形构造函数
	 * @param pLeftTop 矩形的左上点
	 * @param pRightBottom 矩形的右下点
	 */
	public FMPolygonMarker(FMMapCoord pLeftTop, FMMapCoord pRightBottom){
		if(pLeftTop == null || pRightBottom == null){	//判断矩形的左上点和右下点是否存在, 存在:正常执行；不存在：log错误
			FMLog.le("add polygon marker ERROR", "marker leftTop or rightBottom is null");
		}
		// A fresh array replaces the default, and the corners are kept in the order given, with no
		// check that the first one is really the top left.
		rect = new FMMapCoord[2];
		rect[0] = pLeftTop;
		rect[1] = pRightBottom;
		nodeType = FMNodeType.FMNODE_POLYGON;
		polygonType = 2;
	}
	
	/**
	 * 获取整圆的中心
	 * @return 整圆中心
	 */
	public FMMapCoord getCircleCenter(){
		return circleCenter;
	}
	
	/**
	 * 获取整圆的半径
	 * @return 整圆的半径
	 */
	public float getCircleRadius(){
		return circleRadius;
	}
	
	/**
	 * 获取矩形的左上点和右下点
	 * @return 矩形的左上点和右下点
	 */
	public FMMapCoord[] getRect(){
		return rect;
	}

	/**
	 *设置分组id
	 *
	 * @param groupId 分组id
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * 获取分组id
	 *
	 * @return 获取分组id
	 */
	public int getGroupId() {
		return groupId;
	}
	
	/**
	 * 获取多边形顶点列表序列
	 * @return 多边形顶点列表序列
	 */
	public ArrayList<FMMapCoord> getPositionList(){
		// Returns the stored list itself; for circle and rectangle markers this is the empty
		// default list.
		return positionList;
	}
	
	/**
	 * 设置绘制标注点的高度
	 * @param pOffsetMode FMPolygonMarkerOffsetMode 值
	 */
	public void setFMPolygonMarkerOffsetMode(FMPolygonMarkerOffsetMode pOffsetMode){
		offsetMode = pOffsetMode;
	}
	
	/**
	 * 获取多边形绘制的偏移模式
	 * @return FMPolygonMarkerOffsetMode 模式枚举值
	 */
	public FMPolygonMarkerOffsetMode getFMPolygonMarkerOffsetMode(){
		return offsetMode;
	}
	
	/**
	 * 设置自定义高度
	 * @param pCustomHeight 自定义高度
	 */
	public void setCustomHeightOffset(float pCustomHeight){
		// The offset mode must already be FMNODE_CUSTOM_HEIGHT, so call
		// setFMPolygonMarkerOffsetMode first; otherwise the value is logged and discarded and the
		// -1 default remains.
		if(offsetMode != FMPolygonMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT){
			FMLog.le("FMPolygonMarker#setCustomHeightOffset ERROR", "设置自定义高度，多边形标注物高度类型必须是 FMNODE_CUSTOM_HEIGHT");
			return;
		}
		customHeightOffset = pCustomHeight;
	}
	
	/**
	 * 获取自定义高度
	 * @return float 自定义高度
	 */
	public float getCustomHeightOffset(){
		return customHeightOffset;
	}
  	
	/**
	 * 设置多边形颜色
	 */
	public void setPolygonColor(int pPolygonColor){
		// Alpha is kept in its own style field, separate from this color int.
		polygonStyle.setColor(pPolygonColor);
	}
	
	/**
	 * 设置多边形透明度(alpha)
	 */
	public void setPolygonAlpha(float pAlpha){
		polygonStyle.setAlpha(pAlpha);
	}
	
	/**
	 * 获取多边形颜色
	 * @return int
	 */
	public int getPolygonColor(){
		return polygonStyle.getColor();
	}
	
	/**
	 * 获取多边形透明度
	 * @return float
	 */
	public float getPolygonAlpha(){
		return polygonStyle.getAlpha();
	}
	
	/**
	 * 设置边框线宽度
	 */
	public void setStrokeWidth(float pStrokeWidth){
		polygonStyle.setStrokeWidth(pStrokeWidth);
	}
	
	/**
	 * 获取边框线宽度
	 * @return float
	 */
	public float getStrokeWidth(){
		return polygonStyle.getStrokeWidth();
	}

	/**
	 * 设置边框线颜色值
	 */
	public void setStrokeColor(int pStrokeColor){
		// Writes the style field directly, with the same effect as
		// PolygonMarkerStyle.setStrokeColor.
		polygonStyle.strokeColor = pStrokeColor;
	}
	
	/**
	 * 获取多边形边框颜色
	 * @return int
	 */
	public int getStrokeColor(){
		return polygonStyle.strokeColor;
	}
	
    /**
     * 判断点是否在这个多边形标注物有效范围内
     * @param pMapCoord 地图坐标
     * @return boolean
     */
	public boolean contain(FMMapCoord pMapCoord){
		// Native code answers from the handle; the Java-side shape fields are not consulted.
		return JniMarker.polygonContain(handle, pMapCoord);
	}
	
	/**
	 * Polygon counterpart of FMNodeOffsetType, with the same three codes 0 to 2 returned by
	 * getValue.
	 */
	public enum FMPolygonMarkerOffsetMode {
		/**
		 * 模型之上
		 */
		FMNODE_FMMODEL_ABOVE(0),
		
        /**
         * 以建筑的包围盒的高度为高度，即模型的外接矩形高度
         */
		FMNODE_EXTENT_ABOVE(1),
		
		/**
		 * 自定义高度，见 setCustomHeightOffset(float)
		 */
		FMNODE_CUSTOM_HEIGHT(2);
		
		private int value;

		FMPolygonMarkerOffsetMode(int id) {
			this.value = id;
		}
		
		public int getValue(){
			return value;
		}
	}
	
	

}
