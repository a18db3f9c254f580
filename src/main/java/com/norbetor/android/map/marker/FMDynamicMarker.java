/*
 * Holds a dynamic marker's group, position, angle, pixel size, scale and image path on the Java
 * side. Each update method first changes the Java fields, then queues a native update on the map's
 * GL thread and asks the map to redraw. The update methods do nothing until a map is set, which
 * FMDynamicLayer.addMarker does when it accepts the marker. A queued native call is skipped while
 * handle is 0, and clear() puts handle back to 0 after the layer removes the marker natively.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.FMDevice;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

/**
 *
 * 动态Marker对象 定义动态Marker属性
 *
 */
public final class FMDynamicMarker extends FMNode {
	/**
	 * The GL-thread task of updatePosition(FMMapCoord) and of updateAngleAndPosition(float,
	 * FMMapCoord) reads this field when it runs, so it sends the latest group, not the group at
	 * queue time.
	 */
	private volatile int groupId;
	private FMMapCoord position;
	private float angle;
	private int width;
	private int height;
	private float scale;
	private String imagePath ;

	protected FMDynamicMarker() {
		groupId = 1;
		angle = 0;
		width = 64;
		height = 64;
		scale = 1.0f;
		nodeType = 2L;
	}

	protected FMDynamicMarker(long handle) {
		this.groupId = 1;
		this.angle = 0;
		this.width = 64;
		this.height = 64;
		this.handle = handle;
		this.scale = 1.0f;
		nodeType = 2L;
	}
	
	protected void setHandle(long handle) {
		this.handle = handle;
	}

	protected void setLayerHandle(long layerHandle) {
		this.layerHandle = layerHandle;
	}

	protected String getImagePath() {
		return imagePath;
	}


	/**
	 * Converts the pixel width by the device density and truncates; for example, 64 at density 2.0
	 * gives 32, and 64 at density 3.0 gives 21.
	 */
	protected int getW() {
		return (int) (width / FMDevice.getDeviceDensity());
	}

	protected int getH() {
		return (int) (height / FMDevice.getDeviceDensity());
	}
	
	/**
	 * FMDynamicMarker 构造函数，构造动态Marker对象
	 * 
	 * @param pGroupId
	 *            楼层id
	 * @param pPosition
	 *            动态Marker对象坐标地址
	 */
	public FMDynamicMarker(int pGroupId, FMMapCoord pPosition) {
		// A null position is only logged and the marker is still built; FMDynamicLayer.addMarker
		// later rejects any batch that holds it.
		if (pPosition == null) {
			FMLog.le("FMDynamicMarker ERROR", "FMDynamicMarker position is NULL!");
		}
		this.angle = 0;
		this.width = 64;
		this.height = 64;
		this.scale = 1.0f;
		this.groupId = pGroupId;
		this.position = pPosition;
		nodeType = 2L;
	}

	/**
	 * 设置动态Marker对象角度
	 * 
	 * @param pAngle
	 *            角度
	 */
	public void setAngle(float pAngle) {
		this.angle = pAngle;
	}

	/**
	 * 获取动态Marker对象角度
	 * 
	 * @return 角度
	 */
	public float getAngle() {
		return this.angle;
	}

	/**
	 * 获取动态Marker坐标对象
	 * 
	 * @return FMMapCoord 对象
	 */
	public FMMapCoord getPosition() {
		return position;
	}

	/**
	 * 设置动态Marker图片路径，空路径将被忽略
	 * 
	 * @param path  动态Marker对象图标的路径
	 */
	public void  setImagePath(String path){
		// A null or empty path keeps the previous image path, which stays null if none was ever
		// set.
		if(path != null && !path.equals("")){
			this.imagePath = path;
		}
	}

	/**
	 * 设置动态Marker图标的放大缩小，默认为1.0，不缩放
	 * @param scale Marker的缩放等级
	 */
	public void setScale(float scale){
		this.scale = scale;
	}

	protected float getScale(){
		return this.scale;
	}
	
	/**
	 * @return 所在组ID
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * 动态Marker所在组ID
	 * @param groupId
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * 更新Marker位置
	 * @param newPos 地图坐标 
	 */
	public void updatePosition(final FMMapCoord newPos) {
		// With no map, even the Java position stays unchanged, so the call has no effect at all.
		if(map == null) return;
		position = newPos;
		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if( handle == 0 ) return;
				// groupId is read here when the task runs, while newPos is the value captured at
				// call time.
				JniMarker.updatePositionDynamicMarker(handle, groupId, 1, newPos);
			}
		});
		map.updateMap();
	}
	
	/**
	 * 更新Marker位置
	 * @param newPos 地图坐标
	 * @param newGroupId 新的组ID
	 */
	public void updatePosition(final int newGroupId, final FMMapCoord newPos) {
		if(map == null) return;
		position = newPos;
		// The field changes at once, but the task sends the captured newGroupId, so a later
		// setGroupId does not alter this update.
		groupId = newGroupId;
		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if( handle == 0 )
					return;
				JniMarker.updatePositionDynamicMarker(handle, newGroupId, 1, newPos);
			}
		});
		map.updateMap();
	}

	/**
	 * 更新Marker角度
	 * @param newAngle 角度
	 */
	public void updateAngle(final float newAngle) {
		if(map == null) return;
		angle = newAngle;
		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if( handle == 0 )
					return;
				JniMarker.updateOrientationDynamicMarker(handle, newAngle);
			}
		});
		map.updateMap();
	}
	
	/**
	 * 更新Marker角度和位置
	 * @param newPos  坐标点
	 * @param newAngle 角度
	 */
	public void updateAngleAndPosition(final int newGroupId, final float newAngle,final FMMapCoord newPos) {
		if(map == null) return;
		FMLog.li("FMDynamicMarker-java-updateAngleAndPosition-0");
		position = newPos;
		angle = newAngle;
		groupId = newGroupId;
		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if( handle == 0 ) return;
				FMLog.li("FMDynamicMarker-updateAngleAndPosition-0");
				JniMarker.updateOPDynamicMarker(handle, newGroupId, 1, newAngle,newPos);
				FMLog.li("FMDynamicMarker-updateAngleAndPosition-1");
			}
		});
		map.updateMap();
		FMLog.li("FMDynamicMarker-java-updateAngleAndPosition-1");
	}
	
	/**
	 * 更新Marker角度和位置
	 * @param newPos  坐标点
	 * @param newAngle 角度
	 */
	public void updateAngleAndPosition(final float newAngle,final FMMapCoord newPos) {
		if(map == null) return;
		position = newPos;
		angle = newAngle;
		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if( handle == 0 )
					return;
				// Unlike the overload with a group, this reads groupId when the task runs.
				JniMarker.updateOPDynamicMarker(handle, groupId, 1, newAngle,newPos);
			}
		});
		map.updateMap();
	}

	/**
	 * 清除动态Marker对象的本地地址
	 */
	public void clear(){
		// A zero handle makes queued updates skip their native calls, and makes
		// FMDynamicLayer.removeMarker log an error instead of removing again.
		this.handle = 0;
	}

	@Override
	public String toString() {
		// A marker without a position gives null, not a string.
		if(position == null) return null;
		return position.toString();
	}
}
