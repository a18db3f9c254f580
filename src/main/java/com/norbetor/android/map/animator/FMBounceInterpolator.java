/*
 * Eases a value along the native bounce-out curve. When the range is zero it returns begin without
 * calling native code.
 */
package com.norbetor.android.map.animator;

/**
 * 该类用于在反弹时间插值器
 *
 */
public class FMBounceInterpolator extends FMInterpolator {

    @Override
    public double getInterpolatedValue(double time, double begin, double range, double duration) {
        if (range == 0)
            return begin;
        return JniEase.Bounce_out(time, begin, range, duration);
    }

}
