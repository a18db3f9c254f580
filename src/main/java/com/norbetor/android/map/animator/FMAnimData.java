/*
 * Base record for animation data: a type code set by the constructor, plus a duration and an
 * interpolator.
 */
package com.norbetor.android.map.animator;

/**
 * 动画数据
 * 
 */
class FMAnimData {
	protected int animType = 0;/** 动画类型 */

	protected long durationTime;/** 持续时间 */
	protected FMInterpolator interpolator;/** 差值器 */

	protected FMAnimData(int animType) {
		this.animType = animType;
	}
}
