/*
 * Eases a value along the native cubic in-out curve. When the range is zero it returns begin
 * without calling native code.
 */
package com.norbetor.android.map.animator;

/**
 * 该类用于在匀加速匀减速时间插值器
 */
public class FMAccelerateDecelerateInterpolator extends FMInterpolator {

    @Override
    public double getInterpolatedValue(double time, double begin, double range, double duration) {
        if (range == 0)
            return begin;
        return JniEase.Cubic_inOut(time, begin, range, duration);
	}

}
