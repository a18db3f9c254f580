/*
 * Wraps a native heat map handle together with the Java-side heat factors, colour gradient and
 * border that feed it. The constructors obtain the handle, and the setters and addBorder record
 * the inputs. generate passes the factors, colours, group and handle to native code and redraws
 * the map. release frees the handle and empties the lists. addBorder must receive a group border
 * before generate can succeed, and nothing works after release.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.layer.FMExtentLayer;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 * 热力图方案，包括数据、梯度、图显示样式
 */
public final class FMHeatMap {
	private ArrayList<FMHeatFactor> factors;
	private ArrayList<FMHeatColor> colors;
	private long handle;
	private FMHeatBorder border;
	private FMMap map;


	/**
	 * 构造函数
	 * 
	 * @param map
	 * 			地图纹理控制器 FMMap
	 */
	public FMHeatMap(FMMap map) {
		this.map = map;
		// A zero handle aborts construction, so every built object starts with a nonzero handle
		// until release.
		handle = JniScene.createHeatMap();
		if (handle == 0) {
			throw new ExceptionInInitializerError("Fail to create FMHeatMap...");
		}
	}

	/**
	 * 构造函数. 
	 * 
	 * @param map
	 * 			地图纹理控制器 FMMap
	 * @param fmHeatFactor
	 * 			热力数值点，需要用户根据自己的分布进行设置，数值点越多，渲染结果越精确
	 * @param fmHeatColor
	 * 			系统默认热力图梯度
	 */
	public FMHeatMap(FMMap map,
			ArrayList<FMHeatFactor> fmHeatFactor,
			ArrayList<FMHeatColor> fmHeatColor) {
		this.map = map;
		// The lists are kept by reference, so the caller's changes, and the clearing done in
		// release, act on the same list objects.
		this.factors = fmHeatFactor;
		this.colors = fmHeatColor;

		handle = JniScene.createHeatMap();

		if (handle == 0) {
			throw new ExceptionInInitializerError("Fail to create FMHeatMap...");
		}
	}

	/**
	 * 设置热力点因子，热力值范围为[0,1]，推荐使用0.1~0.9
	 * 
	 * @param fmHeatFactor
	 * 			热力值
	 * 
	 */
	public void setFMHeatFactors(ArrayList<FMHeatFactor> fmHeatFactor) {
		this.factors = fmHeatFactor;
	}

	/**
	 * 获取热力因子对象
	 * 
	 * @return 返回热力因子
	 */
	public ArrayList<FMHeatFactor> getFMHeatFactors() {
		// Throws instead of returning null when no factors were set, for example after the
		// one-argument constructor.
		if (null == factors)
			throw new NullPointerException("collection of FMHeatFactor is null!");
		else
			return factors;
	}

	/**
	 * 设置热力图梯度
	 * 
	 * @param colorScheme
	 * 			热力梯度方案
	 */
	public void setFMHeatColors(ArrayList<FMHeatColor> colorScheme) {
		this.colors = colorScheme;
	}

	/**
	 * 获取热力梯度
	 * 
	 * @return 返回热力梯度
	 */
	public ArrayList<FMHeatColor> getFMHeatColors() {
		if (null == colors)
			throw new NullPointerException("collection of FMHeatColor is null!");
		else
			return colors;
	}

	/**
	 * 设置哪个建筑参与热力图生成，目前热力图生成范围限于建筑内
	 * @param border 热力图生成建筑范围
	 */
	public void addBorder(FMHeatBorder border) {
		this.border = border;
		// Only a group border is registered natively, using that group's extent layer handle. Any
		// other border is stored, but generate then returns false.
		if (border instanceof FMGroupBorder) {
			int groupId = ((FMGroupBorder) border).getGroupId();
			FMExtentLayer extent = map.getFMLayerProxy().getFMExtentLayer(groupId);
			JniScene.addHeatMapBorder(handle, extent.getLayerHandle());
		}
	}

	/**
	 * 生成热力纹理，参与热力纹理生成的factor数量越多，图越精细
	 * @return boolean 热力图生成状态，true为生成成功
	 */
	public boolean generate() {
		// Needs both a live map view and an unreleased heat map. After release the handle is 0, so
		// this throws.
		if (map.getViewHandle() == 0 || handle == 0)
			throw new IllegalAccessError("FMHeatMap's handle is 0!");

		if (border instanceof FMGroupBorder) {
			int groupId = ((FMGroupBorder) border).getGroupId();
			// A native result of -1 means generation failed and the map is not redrawn. Otherwise
			// the map is refreshed to show the new texture.
			if (-1 == JniScene.calcuHeatMap(map.getViewHandle(), groupId, handle, factors,
					colors)) {
				return false;
			}
			map.updateMap();
			return true;
		}
		return false;
	}

	/**
	 * 获取热力纹理指针
	 * 
	 * @return 热力纹理指针
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * 释放热力纹理
	 */
	public void release() {
		if (0 == handle) {
			FMLog.le("FMHeatMap", "FMHeatMap is relased, please new it again if you want to use!");
			return;
		}

		// Clearing these also empties the lists the caller passed in.
		if (factors != null) {
			factors.clear();
		}
		if (colors != null) {
			colors.clear();
		}

		JniScene.realseHeatMap(handle);
		// A zero handle marks the object as released, so a second release only logs and generate
		// throws.
		handle = 0;
	}
}
