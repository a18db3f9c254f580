/*
 * Base class for every map node. It holds the native handle, layer handle, node type, attached
 * map, a user Bundle, and cached visible, selected and rank values. Subclasses set the handle and
 * type. setFMMap must be called before visibility or selection changes reach native code.
 */
package com.norbetor.android.map.marker;

import android.os.Bundle;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.style.FMStyle;
import com.norbetor.android.utils.FMLog;

/**
 * 节点基类 主要用于定义节点的共同性质
 * 
 */
public abstract class FMNode {

	protected FMMap map;

	protected long nodeType = FMNodeType.FMNODE_NONE;
	/**
	 * Volatile because GL-thread tasks read it while other threads may set or zero it.
	 */
	protected volatile long handle = 0;
	protected long layerHandle = 0;
	protected Bundle mBundle;
	/**
	 * 记录 可见性
	 */
	protected boolean isVisible = true;
	/**
	 * 记录选中性
	 */
	protected boolean isSelected = false;

	protected int rank;

	protected FMNode() {
	}
	
	/**
	 * 获取元素类型
	 * 
	 * @return 元素类型ID
	 */
	public final long getFMNodeType() {
		return nodeType;
	}

	public final long getHandle() {
		return handle;
	}

	public final long getLayerHandle() {
		return layerHandle;
	}

	/**
	 * 获取节点样式
	 * 
	 * @return 样式，没有样式的节点为null（图片标注返回其样式）
	 */
	public FMStyle getStyle() {
		return null;
	}

	/**
	 * 获取当前Bundle对象
	 * 
	 * @return Bundle
	 */
	public final Bundle getBundle() {
		return mBundle;
	}

	/**
	 * 保存Bundle数据到Node中，可用于保存一些数据
	 * 
	 * @param pBundle Bundle数据
	 */
	public final void setBundle(Bundle pBundle) {
		mBundle = pBundle;
	}

	/**
	 * 可见性设定
	 * 
	 * @param pVisibility
	 *            是否显示
	 */
	public final void setVisible(boolean pVisibility) {

		if (map == null) {
			return;
		}

		int visibility = pVisibility ? 1 : 0;
		// Line markers are shown or hidden through each handle from getHandlesInGaodeMarker rather
		// than through the single handle.
		if (this instanceof FMLineMarker) {
			long[] handles = ((FMLineMarker) this).getHandlesInGaodeMarker();
			for (int i = 0; i < handles.length; i++) {
				JniMarker.setVisible(handles[i], visibility);
			}
		} else if (handle != 0) {
			// Runs on the calling thread, unlike setSelected, which queues its native call.
			JniMarker.setVisible(handle, visibility);
		}

		// The cached flag changes even when no native call was made because the handle is 0.
		isVisible = pVisibility;

		map.updateMap();
	}

	/**
	 * 返回可见性
	 * 
	 * @return boolean true:可见 false:不可见
	 */
	public final boolean isVisible() {
		return isVisible;
	}

	/**
	 * 返回选中状态 true:选中 false:未选中
	 * 
	 * @return boolean
	 */
	public final boolean isSelected() {
		return isSelected;
	}

	/**
	 * 设定节点为选中或未选中
	 * 
	 * @param pSelected
	 *            true:选中 false:非选中
	 */
	public final void setSelected(final boolean pSelected) {
		if (map != null && !map.themeIsLoadCompleted()) {
			FMLog.le("setSelected ERROR", "This method cannot be loaded " + "until the Theme callback success");
			return;
		}

		// Without a native handle the call is dropped and isSelected keeps its old value.
		if (handle == 0) {
			return;
		}
		final int selectedValue = pSelected ? 1 : 0;
		if (map != null) {
			map.batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					JniMarker.setSelected(handle, selectedValue);
					map.updateMap();
				}
			});
			// Set as soon as the task is queued, before the native state has changed.
			isSelected = pSelected;
		}
	}

	/**
	 * 获取添加到图层中的显示的顺序等级号
	 * 
	 * @return int
	 */
	public final int getRank() {
		return rank;
	}

	/**
	 * 设置对象的显示等级
	 * 
	 * @param pRank
	 *            int 值
	 */
	public final void setRank(int pRank) {
		// Only the field changes; no native call is made here.
		this.rank = pRank;
	}

	/**
	 * 保存当前地图实例
	 * 
	 * @param pMap 地图实例
	 */
	public final void setFMMap(FMMap pMap) {
		this.map = pMap;
	}
}
