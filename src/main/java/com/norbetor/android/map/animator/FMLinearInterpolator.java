/*
 * Interpolates a value linearly through native code and returns begin when the range is zero. The
 * FMAnimation constructor installs it as the default.
 */
package com.norbetor.android.map.animator;

/**
 * 该类用于时间线性插值的最终类
 *
 */
public final class FMLinearInterpolator extends FMInterpolator {

    @Override
    public double getInterpolatedValue(double time, double begin, double range, double duration) {
        if (range == 0)
            return begin;
        return JniEase.Linear_inOut(time, begin, range, duration);
    }
}
