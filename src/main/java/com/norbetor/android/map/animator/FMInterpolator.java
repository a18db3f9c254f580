package com.norbetor.android.map.animator;

/**
 * 该类用于插值器抽象类
 *
 */
public abstract class FMInterpolator {
    /**
     * 时间插值器抽象类
     */
    public abstract double getInterpolatedValue(double time, double begin, double range, double duration);
}
