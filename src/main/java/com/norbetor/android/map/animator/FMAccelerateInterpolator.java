/*
 * Eases a value along the native cubic ease-in curve. When the range is zero it returns begin
 * without calling native code.
 */
package com.norbetor.android.map.animator;

/**
 * 该类用于加速时间插值器
 *
 */
public class FMAccelerateInterpolator extends FMInterpolator {
	
	@Override
	public double getInterpolatedValue(double time, double begin,
			double range, double duration) {
		if (range == 0)
            return begin;
		return JniEase.Cubic_in(time, begin, range, duration);
	}

}
