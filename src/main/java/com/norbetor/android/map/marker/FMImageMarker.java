/*
 * Describes a bitmap placed at a map coordinate and forwards later changes to the native marker
 * identified by the inherited handle. Each update method returns early while map is null;
 * otherwise it queues a task through map.batchExecuteInGLThread that skips the native call when
 * handle is 0 and then calls map.updateMap. Bitmaps loaded by resource id are kept in a per-marker
 * cache keyed by the id as text, and clear recycles them and sets the handle to 0. In the
 * custom-height offset mode the height lives in position.z, which also drives the repeating float
 * animation.
 */
package com.norbetor.android.map.marker;

import android.graphics.Bitmap;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.animator.FMAccelerateInterpolator;
import com.norbetor.android.map.animator.FMAnimation;
import com.norbetor.android.map.animator.FMAnimationFactory;
import com.norbetor.android.map.animator.FMBounceInterpolator;
import com.norbetor.android.map.animator.FMValueAnimation;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.style.FMImageMarkerStyle;
import com.norbetor.android.map.style.FMStyle;
import com.norbetor.android.utils.FMLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents an image marker object.
 * 
 */
public class FMImageMarker extends FMNode{

	/*图片名称*/
	private String hashName;
	/*GroupId*/
	private int groupId = 1;
	/*坐标*/
	private FMMapCoord position;
	/*图片*/
	private Bitmap bitmap;
	/*图片缓存集合*/
	private Map<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();

	/**
	 * Stored in pixels; getW, getH and updateSize divide it by FMDevice.getDeviceDensity(), so 64
	 * at density 2.0 becomes 32.
	 */
	private int markerWidth = 64;
	private int markerHeight = 64;

	/**
	 * setCustomOffsetHeight and startFloatAnimation work only after this is switched to
	 * FMNODE_CUSTOM_HEIGHT.
	 */
	private FMImageMarkerOffsetMode offsetMode = FMImageMarkerOffsetMode.FMNODE_MODEL_ABOVE;

	/**
	 * Starts as BILLBOARD with BOTTTOM_CENTER anchor; setRenderMode and setAnchorMode change only
	 * this object and make no native call.
	 */
	private ImageMarkerStyle imageStyle = new ImageMarkerStyle();

	private FMValueAnimation floatAnimation;
	
	/**
	 * Java-side copy returned by getAlwaysShows, kept even when no map was present to receive it.
	 */
	private boolean alwaysShow = false;

	protected FMImageMarker(){
		this.nodeType = FMNodeType.FMNODE_IMAGE;
	}

	protected FMImageMarker(long handle){
		this.handle = handle;
		this.nodeType = FMNodeType.FMNODE_IMAGE;
	}

	/**
	 * 获得图片唯一标识名称
	 * @return 图片唯一标识名称
	 */
	protected String getHashName(){
		return hashName;
	}

	/**
	 * 设置坐标位置
	 * @param position 地理坐标
	 */
	protected void setPosition(FMMapCoord position){
		this.position = position;
	}

	/**
	 * 设置句柄值
	 * @param handle 句柄值
	 */
	protected void setHandle(long handle){
		this.handle = handle;
	}

	/**
	 * 设置marker所在图层的句柄值
	 * @param layerHandle 图层句柄值
	 */
	protected void setLayerHandle(long layerHandle) {
		this.layerHandle = layerHandle;
	}

	/**
	 * 获得图片
	 * @return 图片
	 */
	protected Bitmap getBitmap(){
		return bitmap;
	}

	/**
	 * 设置图片
	 * @param bitmap 图片
	 */
	protected void setBitmap(Bitmap bitmap) {
		// A null bitmap is ignored and the previous one is kept.
		if (bitmap == null)
			return;

		this.bitmap= bitmap;
	}

	protected ImageMarkerStyle getImageStyle() {
		return this.imageStyle;
	}

	/**
	 * The marker's own settings as an image marker style: its bitmap, offset type and custom
	 * height.
	 */
	@Override
	public FMStyle getStyle() {
		FMImageMarkerStyle markerStyle = new FMImageMarkerStyle();
		markerStyle.setMarkerBitmap(bitmap);
		// The mode's value (0, 1 or 2) indexes FMStyle.FMNodeOffsetType.values(), so the mapping
		// relies on both enums declaring their constants in the same order.
		markerStyle.setFMNodeOffsetType(FMStyle.FMNodeOffsetType.values()[offsetMode.getValue()]);
		if (offsetMode == FMImageMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT) {
			// Only in custom mode is the height copied, and it is read from position.z.
			markerStyle.setCustomHeightOffset(getCustomHeightOffset());
		}
		return markerStyle;
	}

	protected int getFMImageMarkerOffsetModeValue(){
		return offsetMode.getValue();
	}

	/**
	 * The cast truncates, e.g. 64 / 1.5 = 42.67 gives 42.
	 */
	protected int getW(){
		return (int)(markerWidth / FMDevice.getDeviceDensity());
	}

	protected int getH(){
		return (int)(markerHeight / FMDevice.getDeviceDensity());
	}

	/**
	 * FMImageMarker constructor
	 * @param position 地理坐标
	 * @param pBitmap 图片
	 */
	public FMImageMarker(FMMapCoord position, Bitmap pBitmap){
		// With a null input the constructor logs and returns, leaving position, bitmap and
		// hashName null and not assigning nodeType here.
		if (pBitmap == null || position == null) {
			FMLog.le("FMImageMarker ERROR", "marker bitmap or position is NULL!");
			return;
		}
		this.position = position;
		this.bitmap = pBitmap;
		// The image name is the bitmap's hashCode as text, the same scheme updateImage(Bitmap)
		// uses when it replaces the image.
		this.hashName = bitmap.hashCode() + "";
		this.nodeType = FMNodeType.FMNODE_IMAGE;
	}

	public FMImageMarker(FMMapCoord coord,int resourceId){
		this.hashName = resourceId + "";
		this.position = coord;
		if(bitmapCache.containsKey(hashName)){
			this.bitmap = bitmapCache.get(hashName);
		}else{
			// The loaded bitmap is cached under the id text so that clear can recycle it later.
			this.bitmap = FMMapSDK.getFMResourceManager().getBitmap(resourceId);
			bitmapCache.put(hashName, bitmap);
		}
		this.nodeType = FMNodeType.FMNODE_IMAGE;
	}

	/**
	 * 获取marker坐标
	 * @return 地理坐标
	 */
	public FMMapCoord getPosition() {
		return position;
	}

	/**
	 * 获取GroupId
	 * @return GroupId值
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * 获取Marker宽，单位：像素
	 * @return Marker宽
	 */
	public int getMarkerWidth() {
		return markerWidth;
	}

	/**
	 * 获取Marker高，单位：像素
	 * @return Marker高
	 */
	public int getMarkerHeight() {
		return markerHeight;
	}

	/**
	 * 设置Marker宽，单位：像素
	 * @param pMarkerWidth Marker宽
	 */
	public void setMarkerWidth(int pMarkerWidth) {
		this.markerWidth = pMarkerWidth;
	}

	/**
	 * 设置Marker高，单位：像素
	 * @param pMarkerHeight Marker高
	 */
	public void setMarkerHeight(int pMarkerHeight) {
		this.markerHeight = pMarkerHeight;
	}

	/**
	 * 设置自定义高度。
	 * @param pOffsetHeight
	 */
	public void setCustomOffsetHeight(float pOffsetHeight){
		// The custom height is stored as position.z; in any other mode only a warning is logged
		// and nothing changes.
		if(offsetMode == FMImageMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT){
			this.position.z = pOffsetHeight;
		}
		else{
			FMLog.lw("FMImageMarker setCustomOffsetHeight ERROR", 
					"ImageMarker must setFMImageMarkerOffsetMode  FMNODE_CUSTOM_HEIGHT");
		}
	}
	
	/**
	 * 设置偏移类型
	 * @param mode FMImageMarkerOffsetMode 
	 */
	public void setFMImageMarkerOffsetMode(FMImageMarkerOffsetMode mode){
		this.offsetMode = mode;
	}

	/**
	 * 获取自定义高度。
	 * @return
	 */
	public float getCustomHeightOffset(){
			// Reads position.z whatever the current offset mode is.
			return (float) this.position.z;
	}

	/**
	 * 获取偏移类型
	 * @return mode
	 */
	public FMImageMarkerOffsetMode getFMImageMarkerOffsetMode(){
		return this.offsetMode;
	}

	/**
	 * 设置Marker所在的groupId
	 * @param groupId
	 *            GroupId的值
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * 设置Marker渲染模式
	 * @param pRenderMode ImageMarkerRenderMode
	 */
	public void setRenderMode(FMImageMarkerRenderMode pRenderMode){
		imageStyle.setRenderMode(pRenderMode);
	}

	/**
	 * 设置Marker锚点（锚点为坐标相对于Marker的位置）
	 * @param pAnchorMode p 
	 */
	public void setAnchorMode(FMImageMarkerAnchorMode pAnchorMode){
		imageStyle.setAnchorMode(pAnchorMode);
	}
	
	/**
	 * 设置marker是否始终显示
	 * @param alwaysShow
	 * true,始终显示
	 */
	public void setAlwaysShow(final boolean alwaysShow) {
		this.alwaysShow = alwaysShow;
		// The flag is stored before the map check, so it is kept even when no native call can be
		// queued.
		if (map == null) {
			return;
		}
		map.batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				// The handle may have been set to 0 by clear before this queued task runs, so the
				// native call is skipped in that case.
				if (handle == 0)
					return;
				
				JniMarker.setAlwaysShow(handle, alwaysShow);
				map.updateMap();
			}
		});
	}
	
	/**
	 * marker是否始终显示
	 * @return
	 *  true,始终显示
	 */
	public boolean getAlwaysShows(){
		return alwaysShow;
	}

	/**
	 * Used by updateHeight and by each animation frame; it sends the height to native code without
	 * changing position.z.
	 */
	private void updateCustomHeight(final float height) {
		if (map == null) {
			return;
		}
		map.batchExecuteInGLThread(new Runnable() {

			@Override
			public void run() {
				if (handle == 0)
					return;
				JniMarker.updateHeightImageMarker(handle,height);
				map.updateMap();
			}
		});
	}
	
	/**
	 * 按变化量更新自定义高度
	 * @param delta 高度变化量
	 */
	public void updateHeight(float delta) {
		// position.z changes even while map is null, e.g. z 5.0 with delta 2.5 becomes 7.5 and 7.5
		// is what gets sent.
		this.position.z += delta;
		updateCustomHeight((float) this.position.z);
	}

	/**
	 * 更新坐标位置
	 * 
	 * @param newPos 新坐标点
	 */
	public void updatePosition(final FMMapCoord newPos) {
		if (map == null) {
			return;
		}
		// The new position is recorded only when a map is present.
		this.position = newPos;
		map.batchExecuteInGLThread(new Runnable() {

			@Override
			public void run() {
				if (handle == 0)
					return;
				JniMarker.updatePositionImageMarker(handle,newPos);
				map.updateMap();
			}
		});
	}

	/**
	 * 更新角度
	 * @param newAngle
	 *            新角度
	 */
	public void updateAngle(final float newAngle) {
		if (map == null){
			return;
		}
		map.batchExecuteInGLThread(new Runnable() {

			@Override
			public void run() {
				if (handle == 0)
					return;
				// The angle is not kept in any Java field; it exists only on the native side.
				JniMarker.updateAngleImageMarker(handle,newAngle);
				map.updateMap();
			}
		});
	}

	/**
	 * 更新角度和地理坐标
	 * 
	 * @param newPos
	 *            坐标点
	 * @param newAngle
	 *            角度
	 */
	public void updatePositionAndOrientation(final FMMapCoord newPos, final float newAngle) {
		if (map == null) {
			return;
		}
		this.position = newPos;
		map.batchExecuteInGLThread(new Runnable() {

			@Override
			public void run() {
				if (handle == 0)
					return;
				JniMarker.updateImageMarkerPO(handle,newPos, newAngle);
				map.updateMap();
			}
		});
	}

	/**
	 * 更新Marker图片
	 * 
	 * @param newBitmap Bitmap
	 */
	public void updateImage(final Bitmap newBitmap) {
		if (map == null) {
			return;
		}
		
		if (newBitmap == null) {
			return;
		}
		bitmap = newBitmap;
		// The final copy captures the name at call time, so the queued task sends this name even
		// if hashName changes before it runs.
		hashName = bitmap.hashCode()+"";
		final String newHashName = hashName;

		map.batchExecuteInGLThread(new Runnable() {

			@Override
			public void run() {
				if (handle == 0)
					return;
				JniMarker.updateImageForImageMarker(handle,newBitmap,newBitmap.getWidth(),newBitmap.getHeight(),newHashName);
				map.updateMap();
			}
		});
	}

	/**
	 * 更新Marker图片
	 * @param imageResourceId
	 *            图片资源id
	 */
	public void updateImage(int imageResourceId) {
		if(map == null){
			return;
		}
		hashName = imageResourceId +"";
		if(bitmapCache.containsKey(hashName)){
			this.bitmap = bitmapCache.get(hashName);
		}else{
			bitmap = FMMapSDK.getFMResourceManager().getBitmap(imageResourceId);
			bitmapCache.put(hashName, bitmap);
		}
		// Unlike the Bitmap overload, this task reads the bitmap and hashName fields when it runs,
		// so a later updateImage call made before then changes what it sends.
		map.batchExecuteInGLThread(new Runnable() {

			@Override
			public void run() {
				if (handle == 0)
					return;
				JniMarker.updateImageForImageMarker(handle,bitmap,bitmap.getWidth(),bitmap.getHeight(),hashName);
				map.updateMap();
			}
		});
	}

	/**
	 * 内存回收
	 */
	public void clear() {
		// Only bitmaps loaded by resource id are in the cache and get recycled; setting handle to
		// 0 afterwards makes queued tasks skip their native calls.
		Iterator<Map.Entry<String,Bitmap>> it = bitmapCache.entrySet().iterator();
		Map.Entry<String,Bitmap> entry = null;
		while (it.hasNext()) {
			entry = it.next();
			entry.getValue().recycle();
			entry = null;
		}
		bitmapCache.clear();
		this.handle = 0;
	}
	
	/**
	 * 更新Marker大小，单位：像素
	 * @param pWidth 
	 * @param pHeight
	 */
	public void updateSize(final int pWidth,final int pHeight){
		if(map == null)
			return;
		
		this.markerWidth = pWidth;
		this.markerHeight = pHeight;
		
		map.batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				if(handle == 0)
					return;
				// The pixel size is divided by density as a float, e.g. 128 x 64 at density 2.0 is
				// sent as 64 x 32.
				JniMarker.updateImageMarkerSize(handle,pWidth/FMDevice.getDeviceDensity(),pHeight/FMDevice.getDeviceDensity());
				map.updateMap();
			}
		});
	}

	/**
	 * 开始跳动动画效果。
	 * @param animName 动画名称
	 * @param endHeight 结束时的高度
	 */
	public void startFloatAnimation(String animName, final float endHeight) {
		// Both checks throw before any animation is looked up or created.
		if(this.offsetMode != FMImageMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT){
        	throw new UnsupportedOperationException("The FMImageMarkerOffsetMode must be FMNODE_CUSTOM_HEIGHT...");
        }
		if(this.map == null){
        	throw new UnsupportedOperationException("The FMImageMarker must be add first");
        }
		// The animation runs from the current position.z to endHeight in 600 ms, reversing
		// direction and repeating without end (repeat count -1).
		final FMAnimationFactory animationFactory = map.getAnimationFactory();
		// An animation already registered under animName is reused, and its listener is attached
		// only when it is first created.
		floatAnimation = animationFactory.getFMValueAnimation(animName);
		if(floatAnimation == null){
			floatAnimation = animationFactory.createFMValueAnimation(animName);
			//设置回调，在回调里可以执行自定义的动画效果。
	    	floatAnimation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
				
				@Override
				public void updateAnimationFrame(String pName, Object pDelta, Object pValue) {
					// The interpolator switches to bounce when the value equals endHeight and back
					// to accelerate when it equals position.z, which the frames never change; both
					// are exact double comparisons.
					if(endHeight == (Double)pValue){
			    		floatAnimation.setInterpolator(new FMBounceInterpolator());
			    	}
					if((Double)pValue == position.z){
			    		floatAnimation.setInterpolator(new FMAccelerateInterpolator());
			    	}
					updateCustomHeight(((Double)pValue).floatValue());
				}
				
				@Override
				public void beforeAnimation(String pName) {
					
				}
				
				@Override
				public void afterAnimation(String pName) {
					
				}
			});
		}
		//设置插值器
		floatAnimation.setInterpolator(new FMAccelerateInterpolator());
		//生成动画
    	floatAnimation.ofDouble(this.position.z, endHeight).setDuration(600)
    	.setRepeatMode(FMAnimation.FMAnimationRepeatMode.REVERSE).setRepeatCount(-1).start();
	}

	/**
	 * 取消floatAnimation动画效果。
	 * @param animName 名称
	 */
	public void stopFloatAnimation(String animName){
		// Destroys the animation registered under animName in the map's factory; map must be
		// non-null here.
		map.getAnimationFactory().destroyFMValueAnimation(animName);
	}

	@Override
	public String toString() {
		// A position that was never set prints as "null".
		return String.valueOf(this.position);
	}

	/**
	 * The numeric values are read through getValue, e.g. by ImageMarkerStyle.getRenderModeValue.
	 */
	public enum FMImageMarkerRenderMode {
		NORMAL(0),
		BILLBOARD(1);
		private int value;
		private FMImageMarkerRenderMode(int pValue) {
			this.value = pValue;
		}
		public int getValue() {
			return value;
		}
	}

	public enum FMImageMarkerAnchorMode {
		BOTTTOM_CENTER(0),
		CENTER(1);
		private int value;
		private FMImageMarkerAnchorMode(int pValue) {
			this.value = pValue;
		}
		public int getValue() {
			return value;
		}
	}

	/**
	 * getStyle uses getValue as an index into FMStyle.FMNodeOffsetType.values(), so these values
	 * must stay 0, 1 and 2 in this order.
	 */
	public enum FMImageMarkerOffsetMode {
		FMNODE_MODEL_ABOVE(0),
		FMNODE_EXTENT_ABOVE(1),
		FMNODE_CUSTOM_HEIGHT(2);
		private int value;
		private FMImageMarkerOffsetMode (int id) {
			value = id;
		}
		public int getValue() {
			return value;
		}
	}

	/**
	 * Keeps the render and anchor modes of one marker, and package classes read their numeric
	 * values through the protected getters.
	 */
	protected static class ImageMarkerStyle {

		private FMImageMarkerRenderMode renderMode;
		private FMImageMarkerAnchorMode anchorMode;

		public ImageMarkerStyle() {
			this.renderMode = FMImageMarkerRenderMode.BILLBOARD;
			this.anchorMode = FMImageMarkerAnchorMode.BOTTTOM_CENTER;
		}

		public FMImageMarkerRenderMode getRenderMode() {
			return this.renderMode;
		}

		public void setRenderMode(FMImageMarkerRenderMode pRenderMode){
			this.renderMode = pRenderMode;
		}

		public FMImageMarkerAnchorMode getAnchorMode(){
			return this.anchorMode;
		}

		public void setAnchorMode(FMImageMarkerAnchorMode pAnchorMode){
			this.anchorMode = pAnchorMode;
		}

		protected int getRenderModeValue(){
			return renderMode.getValue();
		}

		protected int getAnchorModeValue(){
			return anchorMode.getValue();
		}
	}

	
}
