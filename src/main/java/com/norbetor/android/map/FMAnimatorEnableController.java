/*
 * Holds two animation switches, one for map loading and one for gesture inertia, both on by
 * default. Each setter returns this, so calls can be chained.
 */
package com.norbetor.android.map;

/**
 * FMAnimatorEnableController用于FMMapMode地图动画特效的设置
 * 
 */
public class FMAnimatorEnableController extends FMEnableController {

	private boolean enableMapLoadingAnimating = true;
	private boolean enableGestureAnimating = true;

	/**
	 * Package-private, so instances can only be created from within com.norbetor.android.map.
	 */
	FMAnimatorEnableController() {
	}

	/**
	 * 是否使用地图加载过程动画效果，默认true
	 * 
	 * @return 是否启用
	 */
	public boolean isEnableMapLoadingAnimating() {
		return enableMapLoadingAnimating;
	}

	/**
	 * 设置是否使用地图加载过程动画效果
	 * 
	 * @param enableLoadingAnimatorEffect
	 * @return FMAnimatorEnableController
	 */
	public FMAnimatorEnableController setEnableMapLoadingAnimating(
			boolean enableLoadingAnimatorEffect) {
		// For example, setEnableMapLoadingAnimating(false).setEnableGestureAnimating(false) turns
		// both switches off in one statement.
		this.enableMapLoadingAnimating = enableLoadingAnimatorEffect;
		return this;
	}

	/**
	 * 是否使用手势惯性动画效果，默认true
	 * 
	 * @return 是否启用
	 */
	public boolean isEnableGestureAnimating() {
		return enableGestureAnimating;
	}

	/**
	 * 设置是否使用手势惯性动画效果
	 * 
	 * @param enableGestureAnimatorEffect
	 * @return FMAnimatorEnableController
	 */
	public FMAnimatorEnableController setEnableGestureAnimating(
			boolean enableGestureAnimatorEffect) {
		this.enableGestureAnimating = enableGestureAnimatorEffect;
		return this;
	}

}
