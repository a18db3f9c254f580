/*
 * Holds the settings of a location marker (group, position, angle, size, and an active and a
 * static icon, each stored as a path plus a resource type) and pushes later changes to the native
 * layer. Icon and size setters only change Java fields, and the protected getters combine those
 * fields for the code that builds the native marker. Each update method first stores the new
 * values on the calling thread. It then queues a native call and a map refresh on the GL thread
 * through batchExecuteInGLThread. Update methods do nothing until setFMMap has given the node a
 * map, and a queued task is skipped if the handle is 0 when it runs.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.FMDevice;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

/**
 * 位置标注对象类<br>
 * <p>用于标注位置图标和方向图标</p>
 * <p>可以设定其大小、角度和图标。</p>
 */
public final class FMLocationMarker extends FMNode {

	private String activeImagePath;
	private String staticImagePath;
	private MarkerResourceType activeImageType = MarkerResourceType.RESOURCE_PIC_ASSETS;
	private MarkerResourceType staticImageType = MarkerResourceType.RESOURCE_PIC_ASSETS;
	private FMMapCoord position;
	private float angle = 0;
	private int markerWidth = 64, markerHeight = 64;
	/**
	 * Volatile because updatePosition(FMMapCoord) and updateAngleAndPosition(float, FMMapCoord)
	 * read it inside the GL-thread task, so a value set on another thread before the task runs is
	 * the one that gets sent.
	 */
	private volatile int groupId = 1;

	protected FMLocationMarker() {
		nodeType = FMNodeType.FMNODE_LOCATION;
	}

	protected FMLocationMarker(long handle) {
		this.handle = handle;
		nodeType = FMNodeType.FMNODE_LOCATION;
	}

	protected void setHandle(long handle) {
		this.handle = handle;
	}

	protected void setLayerHandle(long layerHandle) {
		this.layerHandle = layerHandle;
	}

	protected String getActiveImagePath() {
		// Appends the resource-type key to the stored path, so one string carries both the icon's
		// location and how it is to be loaded; the path is whatever the last accepted setter
		// stored.
		return activeImagePath + activeImageType.getKey();
	}

	protected String getStaticImagePath() {
		return this.staticImagePath + this.staticImageType.getKey();
	}
	
	protected int getW(){
		// Divides by the device density and truncates: 64 at density 2 gives 32, and at density 3
		// gives 21.
		return (int) (markerWidth / FMDevice.getDeviceDensity());
	}
	
	protected int getH(){
		return (int) (markerHeight / FMDevice.getDeviceDensity());
	}

	/**
	 * FMLocationMarker 的构造函数
	 * 
	 * @param pGroupId
	 *            FMLocationMarker 分组ID
	 * @param pPosition
	 *            FMLocationMarker 的位置坐标
	 */
	public FMLocationMarker(final int pGroupId, final FMMapCoord pPosition) {
		// A null position is only logged; construction goes on and stores null, after which
		// toString returns null.
		if (pPosition == null) {
			FMLog.le("FMLocationMarker ERROR", "FMLocationMarker position is NULL!");
		}
		this.groupId = pGroupId;
		this.position = pPosition;
		nodeType = FMNodeType.FMNODE_LOCATION;
	}

	/**
	 * 设置角度
	 * 
	 * @param pAngle
	 *            角度
	 */
	public void setAngle(float pAngle) {
		this.angle = pAngle;
	}

	/**
	 * 获取设置的角度
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * 获取当前的位置坐标
	 * 
	 * @return {@link com.norbetor.android.map.geometry.FMMapCoord}
	 */
	public FMMapCoord getPosition() {
		return position;
	}

	/**
	 * 设置激活状态下的图标，从SD卡获取图标
	 * 
	 * @param sdFilePath
	 *            sd卡中的图标路径
	 */
	public void setActiveImageFromSdcard(String sdFilePath) {

		// A null or empty path is ignored, so the previous path and type stay in place; the other
		// icon setters follow the same rule.
		if (sdFilePath == null || sdFilePath.equals("")) {
			return;
		}
		activeImageType = MarkerResourceType.RESOURCE_PIC_SDCARD;
		activeImagePath = sdFilePath;
	}

	/**
	 * 设置激活状态下的图标，从Assets获取图标
	 * 
	 * @param assetsFileName
	 *            assets名称
	 */
	public void setActiveImageFromAssets(String assetsFileName) {
		if (assetsFileName == null || assetsFileName.equals("")) {
			return;
		}
		activeImageType = MarkerResourceType.RESOURCE_PIC_ASSETS;
		activeImagePath = assetsFileName;
	}

	/**
	 * 设置激活状态下的图标，从drawable获取
	 * 
	 * @param resID
	 *            drawable图标的id
	 */
	public void setActiveImageFromRes(int resID) {
		// An id of 0 is ignored; any other id is stored as its decimal string, so 42 becomes "42",
		// with the RES type marking it as a drawable id rather than a file name.
		if (resID == 0) {
			return;
		}
		activeImageType = MarkerResourceType.RESOURCE_PIC_RES;
		activeImagePath = String.valueOf(resID);
	}

	/**
	 * 设置静态图标图标，从SD卡获得文件路径
	 * 
	 * @param sdFilePath
	 *            sd卡中文件路径
	 */
	public void setStaticImageFromSdcard(String sdFilePath) {
		if (sdFilePath == null || sdFilePath.equals("")) {
			return;
		}
		staticImageType = MarkerResourceType.RESOURCE_PIC_SDCARD;
		staticImagePath = sdFilePath;
	}

	/**
	 * 设置静态图图标，从assets中获取图片
	 * 
	 * @param assetsFileName
	 *            assets目录中文件名字
	 */
	public void setStaticImageFromAssets(String assetsFileName) {
		if (assetsFileName == null || assetsFileName.equals("")) {
			return;
		}
		staticImageType = MarkerResourceType.RESOURCE_PIC_ASSETS;
		staticImagePath = assetsFileName;
	}

	/**
	 * 设置静态图标，从drawable目录获取
	 * 
	 * @param pResId
	 *            drawble目录下图片的id资源
	 */
	public void setStaticImageFromRes(int pResId) {
		if (pResId == 0) {
			return;
		}
		staticImageType = MarkerResourceType.RESOURCE_PIC_RES;
		this.staticImagePath = String.valueOf(pResId);
	}

	/**
	 * 获取marker宽
	 */
	public int getMarkerWidth() {
		return markerWidth;
	}

	/**
	 * 获取marker高
	 */
	public int getMarkerHeight() {
		return markerHeight;
	}

	/**
	 * 设置marker宽
	 */
	public void setMarkerWidth(int pMarkerWidth) {
		this.markerWidth = pMarkerWidth;
	}

	/**
	 * 设置marker高
	 */
	public void setMarkerHeight(int pMarkerHeight) {
		this.markerHeight = pMarkerHeight;
	}


	/**
	 * 获取分组id
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 *设置分组id
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * 更新位置
	 * 请处于连续点更新时,使用同时更新坐标和角度的方法
	 * @param newPos 新的位置坐标
	 */
	public void updatePosition(final FMMapCoord newPos) {
		if (map == null) {
			return;
		}

		// The field changes even if the queued task later finds handle 0 and sends nothing.
		this.position = newPos;
		map.batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				if (handle == 0) {
					return;
				}
				// groupId is read when the task runs, not when it was queued, so a setGroupId call
				// in between changes the group that is sent.
				JniMarker.updatePositionLocationMarker(handle, groupId, 1, newPos);
				map.updateMap();
			}
		});
	}

	/**
	 * 更新分组和位置
	 * 请处于连续点更新时,使用同时更新坐标和角度的方法
	 * @param newPos 新的位置坐标
	 */
	public void updatePosition(final int newGroupId,final FMMapCoord newPos) {
		if (map == null) {
			return;
		}
		this.position = newPos;
		this.groupId = newGroupId;
		map.batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				if (handle == 0) {
					return;
				}
				// Unlike the one-argument form, this sends the group captured at call time.
				JniMarker.updatePositionLocationMarker(handle, newGroupId, 1, newPos);
				map.updateMap();
			}
		});
	}

	/**
	 * 更新角度
	 * 请处于连续点更新时,使用同时更新坐标和角度的方法
	 * @param newAngle 新的角度
	 */
	public void updateAngle(final float newAngle) {
		if (map == null) {
			return;
		}
		this.angle = newAngle;
		map.batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				if (handle == 0) {
					return;
				}
				JniMarker.updateOrientationLocationMarker(handle, newAngle);
				map.updateMap();
			}
		});
	}
	
	/**
	 * 更新分组、角度和坐标
	 * @param newAngle 新的角度
	 */
	public void updateAngleAndPosition(final int newGroupId,final float newAngle,final FMMapCoord newPos) {
		if (map == null) {
			return;
		}
		FMLog.li("FMLocationMarker-java-updateAngleAndPosition-0");
		this.position = newPos;
		this.angle = newAngle;
		this.groupId = newGroupId;
		map.batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				if (handle == 0) {
					return;
				}
				FMLog.li("FMLocationMarker-updateAngleAndPosition-0");
				JniMarker.updateOPLocationMarker(handle, newGroupId, 1,newAngle, newPos);
				FMLog.li("FMLocationMarker-updateAngleAndPosition-1");
				map.updateMap();
			}
		});
		FMLog.li("FMLocationMarker-java-updateAngleAndPosition-1");
	}

	/**
	 * 更新角度和坐标
	 * @param newAngle 新的角度
	 */
	public void updateAngleAndPosition(final float newAngle, final FMMapCoord newPos) {
		if (map == null) {
			return;
		}
		this.position = newPos;
		this.angle = newAngle;

		map.batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				if (handle == 0) {
					return;
				}
				// Same as the four-argument form, but it keeps the current group, read from the
				// field when the task runs.
				JniMarker.updateOPLocationMarker(handle, groupId, 1,newAngle, newPos);
				map.updateMap();
			}
		});
	}
	
	/**
	 * 清除底层句柄
	 */
	public void clear(){
		// Zeroing the handle makes every task already queued, and every later update, return
		// without a native call; only the field is changed here.
		handle = 0;
	}
	
	@Override
	public String toString() {
		// Returns null rather than a string when no position was given.
		if (this.position == null) {
			return null;
		}
		return this.position.toString();
	}
}
