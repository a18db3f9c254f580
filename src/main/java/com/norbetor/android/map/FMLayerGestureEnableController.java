/*
 * Holds on/off flags for layer gestures: one overall switch plus separate flags for individual
 * gesture kinds, all starting as true. Each setter stores its flag and returns this, so calls can
 * be chained. Each getter reports only its own flag.
 */
package com.norbetor.android.map;

/**
 * 图层的手势事件控制
 */
class FMLayerGestureEnableController extends FMEnableController {
	/**
	 * The overall switch is stored on its own; setting it to false leaves every per-gesture flag
	 * below unchanged.
	 */
	private boolean enableLayerGesture = true;
	private boolean enableLayerScale = true;
	private boolean enableLayerDrag = true;
	private boolean enableLayerDoubleTap = true;
	private boolean enableLayerSingleTap = true;
	private boolean enableLayerSwipe = true;
	private boolean enableLayerLongPress = true;

	/**
	 * The protected constructor means instances are created only from this package or by
	 * subclasses.
	 */
	protected FMLayerGestureEnableController() {
	}

	/**
	 * 有效与无效设置所有手势操作
	 *
	 * @param isEnable
	 *            有效性
	 */
	public FMLayerGestureEnableController setEnableLayerGesture(boolean isEnable) {
		// Returns this so calls can be chained; for example,
		// setEnableLayerGesture(true).setEnableLayerDrag(false) keeps gestures on but turns
		// dragging off.
		enableLayerGesture = isEnable;
		return this;
	}

	/**
	 * 有效与无效手势缩放操作
	 *
	 * @param isEnable
	 *            有效性
	 */
	public FMLayerGestureEnableController setEnableLayerScale(boolean isEnable) {
		enableLayerScale = isEnable;
		return this;
	}

	/**
	 * 有效与无效拖动操作
	 *
	 * @param isEnable
	 *            有效性
	 */
	public FMLayerGestureEnableController setEnableLayerDrag(boolean isEnable) {
		enableLayerDrag = isEnable;
		return this;
	}

	/**
	 * 有效与无效双击操作
	 *
	 * @param isEnable
	 *            有效性
	 */
	public FMLayerGestureEnableController setEnableLayerDoubleTap(
			boolean isEnable) {
		enableLayerDoubleTap = isEnable;
		return this;
	}

	/**
	 * 有效与无效单击事件
	 *
	 * @param isEnable
	 *            有效性
	 */
	public FMLayerGestureEnableController setEnableLayerSingleTap(
			boolean isEnable) {
		enableLayerSingleTap = isEnable;
		return this;
	}

	/**
	 * 有效与无效长按事件
	 *
	 * @param isEnable
	 *            有效性
	 */
	public FMLayerGestureEnableController setEnableLayerLongPress(
			boolean isEnable) {
		enableLayerLongPress = isEnable;
		return this;
	}

	/**
	 * 有效与无效轻扫操作
	 *
	 * @param isEnable
	 *            有效性
	 */
	public FMLayerGestureEnableController setEnableLayerSwipe(boolean isEnable) {
		enableLayerSwipe = isEnable;
		return this;
	}

	/**
	 * 获取图层手势事件是否有效
	 *
	 * @return
	 */
	public boolean isEnableLayerGesture() {
		// A per-gesture getter such as isEnableLayerDrag can still return true while this returns
		// false, because the flags are independent.
		return enableLayerGesture;
	}

	/**
	 * 获取图层手势缩放是否有效
	 *
	 * @return
	 */
	public boolean isEnableLayerScale() {
		return enableLayerScale;
	}

	/**
	 * 获取图层拖动是否有效
	 *
	 * @return
	 */
	public boolean isEnableLayerDrag() {
		return enableLayerDrag;
	}

	/**
	 * 获取图层双击是否有效
	 *
	 * @return
	 */
	public boolean isEnableLayerDoubleTap() {
		return enableLayerDoubleTap;
	}

	/**
	 * 获取图层单击是否有效
	 *
	 * @return
	 */
	public boolean isEnableLayerSingleTap() {
		return enableLayerSingleTap;
	}

	/**
	 * 获取图层轻扫是否有效
	 *
	 * @return
	 */
	public boolean isEnableLayerSwipe() {
		return enableLayerSwipe;
	}

	/**
	 * 获取图层长按是否有效
	 *
	 * @return
	 */
	public boolean isEnableLayerLongPress() {
		return enableLayerLongPress;
	}

}
