/*
 * Wraps one native building model identified by its handle, with FID, data type and descriptive
 * fields filled in through protected setters. setColor goes through the GL thread, while getColor
 * and setRenderMode call native code on the caller's thread. Flashing is shared: one value
 * animation, looked up by a fixed name, drives every model in the collection the map returns from
 * addFlashModel and removeFlashModel. Those two map methods are reached by reflection. Equality
 * and hash code depend on the native handle alone.
 */
package com.norbetor.android.map.marker;

import android.graphics.Color;

import com.norbetor.android.map.FMFlashOption;
import com.norbetor.android.map.FMRenderMode;
import com.norbetor.android.map.animator.FMAnimation;
import com.norbetor.android.map.animator.FMAnimationFactory;
import com.norbetor.android.map.animator.FMValueAnimation;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 建筑模型类
 */
public class FMModel extends FMNode {

	private int groupId = -1;
	private String fid;
	private String name;
	private int height;
	private FMMapCoord centerMapCoord;
	private String ename;
	private FMRenderMode renderMode = FMRenderMode.RENDER_MODE_NORMAL;
	private long dataType;

	private FMValueAnimation flashAnimation;

	/**
	 * Holds the map's collection of flashing models as last returned to this instance; the
	 * listener created in flash iterates it on every frame.
	 */
	private ConcurrentHashMap<String, FMModel> flashModels;

	protected FMModel(long handle, String fid, long type) {
		this.handle = handle;
		this.fid = fid;
		this.dataType = type;
		nodeType = FMNodeType.FMNODE_MODEL;
	}

	protected void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	protected void setLayerHandle(long layerHandle) {
		this.layerHandle = layerHandle;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setEname(String ename) {
		this.ename = ename;
	}

	protected void setCenterMapCoord(FMMapCoord centerMapCoord) {
		this.centerMapCoord = centerMapCoord;
	}

	protected void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 获取模型名称
	 * 
	 * @return 模型名称
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 获取模型英文名称
	 * 
	 * @return 模型英文名称
	 */
	public String getEname() {
		return this.ename;
	}

	/**
	 * 获取模型中心点
	 * 
	 * @return {@link com.norbetor.android.map.geometry.FMMapCoord}
	 */
	public FMMapCoord getCenterMapCoord() {
		return this.centerMapCoord;
	}

	/**
	 * 获取模型的FID
	 *
	 * @return 模型FID
	 */
	public String getFID() {
		return this.fid;
	}

	/**
	 * 获取模型数据类型ID
	 *
	 * @return long
	 */
	public long getDataType() {
		return this.dataType;
	}

	/**
	 * 获取groupId
	 *
	 * @return groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * 获取模型高度
	 * 
	 * @return 模型高度
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * 设置模型颜色
	 * 
	 * @param pColor
	 *            模型颜色
	 */
	public void setColor(final int pColor) {
		if (map == null) {
			return;
		}
		// Color changes made before the theme has finished loading are logged and dropped.
		if (!map.themeIsLoadCompleted()) {
			FMLog.le("FMModel_setColor ERROR", "This method recommended be loaded until the Theme callback success");
			return;
		}
		// A view handle of 0 drops the call without queueing anything.
		if (map != null && map.getViewHandle() != 0) {
			map.batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					JniMarker.setFMModelColor(handle, pColor);
					map.updateMap();
				}
			});
		}
	}

	/**
	 * 获取模型颜色
	 * 
	 * @return 模型颜色
	 */
	public int getColor() {
		// Calls native code directly on the calling thread, with no map or handle check.
		return JniMarker.getFMModelColor(handle);
	}

	/**
	 * 模型颜色闪烁效果
	 * 
	 * @param option
	 *            需要闪烁的配置选项
	 * @see FMFlashOption
	 */
	@SuppressWarnings("unchecked")
	public void flash(FMFlashOption option) {
		if (map == null) {
			return;
		}
		// Any running flash animation, whether started by this model or another, is stopped before
		// this model is added and started again below.
		flashAnimation = FMAnimationFactory.getFactory().getFMValueAnimation("anim_fm_modelflsh");
		if (flashAnimation != null) {
			flashAnimation.stop();
		}

		// addFlashModel of the map returns the collection of flashing models
		try {
			Method method = map.getClass().getDeclaredMethod("addFlashModel", new Class[] { this.getClass(), int.class, int.class });
			method.setAccessible(true);
			// The current color is read from native code before registration and passed along with
			// the option's flash color.
			flashModels = (ConcurrentHashMap<String, FMModel>) method.invoke(map, new Object[] {this, this.getColor(), option.getColor() });
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Flash Animation
		if (flashAnimation != null) {
			flashAnimation.start();
		}

		// The listener is attached only when the animation is first created, so it stays bound to
		// the flashModels field of the model whose flash call created it.
		if (flashAnimation == null) {
			flashAnimation = FMAnimationFactory.getFactory().createFMValueAnimation("anim_fm_modelflsh");
			flashAnimation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
				@Override
				public void afterAnimation(String pName) {
				}

				@Override
				public void updateAnimationFrame(String pName, Object pLastValue, Object pCurrentValue) {
					Double obj = (Double) pCurrentValue;
					// Truncates the animated double to an int alpha between 0 and 100, so a frame
					// value of 57.8 gives alpha 57.
					int value = new Double(obj).intValue();

					// ConcurrentHashMap iterators do not throw when models are added or removed
					// during the loop.
					for (Iterator<FMModel> iterator = flashModels
							.values().iterator(); iterator.hasNext();) {
						FMModel entry = iterator.next();
						// set each flashing model to its bundle's "newColor" with the current alpha
						int newColor = entry.getBundle().getInt("newColor");
						// Each call goes through setColor, so every frame queues one GL-thread
						// task per flashing model.
						entry.setColor(Color.argb(value, Color.red(newColor), Color.green(newColor), Color.blue(newColor)));
					}

				}

				@Override
				public void beforeAnimation(String pName) {
				}
			});
		}

		// Animates from 0 to 100 and repeats until stopFlash finds the collection empty or a later
		// flash call restarts it.
		flashAnimation.ofDouble(0, 100).setRepeatMode(FMAnimation.FMAnimationRepeatMode.INFINITE).start();
	}

	/**
	 * 停止模型颜色闪烁效果
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void stopFlash() {
		if (map == null) {
			return;
		}
		// The local variable shadows the field; nothing happens if no flash animation has been
		// created yet.
		FMValueAnimation flashAnimation = FMAnimationFactory.getFactory().getFMValueAnimation("anim_fm_modelflsh");
		if (flashAnimation != null) {
			try {
				// removeFlashModel of the map returns the remaining flashing models
				Method method = map.getClass().getDeclaredMethod("removeFlashModel", new Class[] { this.getClass() });
				method.setAccessible(true);
				flashModels = (ConcurrentHashMap<String, FMModel>) method.invoke(map, new Object[] { this });
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The shared animation keeps running while any other model is still registered as
			// flashing.
			if (flashModels.isEmpty()) {
				flashAnimation.stop();
			}
		}
	}

	/**
	 * 设置建筑模型渲染模式
	 * 
	 * 可选模式见 {@link com.norbetor.android.map.FMRenderMode}
	 * 
	 * @param pMode
	 *            模型的渲染模式
	 */
	public void setRenderMode(FMRenderMode pMode) {
		// The native call is made even without a map; only the redraw needs one.
		renderMode = pMode;
		JniMarker.setRenderMode(handle, pMode.getMode());
		if (map != null) {
			map.updateMap();
		}
	}

	/**
	 * 获取模型渲染模式
	 * 
	 * @return 模型渲染模式
	 */
	public FMRenderMode getRenderMode() {
		return renderMode;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FMModel)) {
			return false;
		}
		// Two wrappers are equal when they share a native handle, whatever their other fields
		// hold.
		return handle == (((FMModel) o).getHandle());
	}

	@Override
	public int hashCode() {
		// Uses the same folding as Long.hashCode: handle 0x100000002 gives 0x100000002 ^ 0x1 =
		// 0x100000003, which casts to 3.
		return (int) (handle ^ (handle >>> 32));
	}

	@Override
	public String toString() {
		return "FMModel{" +
				"fid='" + fid + '\'' +
				", groupId=" + groupId +
				", name='" + name + '\'' +
				", ename='" + ename + '\'' +
				", height=" + height +
				", centerMapCoord=" + centerMapCoord +
				'}';
	}
}
