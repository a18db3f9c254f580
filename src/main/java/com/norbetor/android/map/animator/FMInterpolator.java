package com.norbetor.android.map.animator;

/**
 * 该类用于插值器抽象类
 *
 */
public abstract class FMInterpolator {
    /**
     * 动画器插值器的曲线阶段: 0 加速, 1 减速, 其他为加减速
     */
    protected int stage;

    /** 减速阶段（ease out） */
    public static final int STAGE_OUT = 1;

    public FMInterpolator() {
    }

    public FMInterpolator(int stage) {
        this.stage = stage;
    }

    /**
     * 时间插值器抽象类
     */
    public abstract double getInterpolatedValue(double time, double begin, double range, double duration);

    /**
     * The FMAnimator family eases each axis through these three; each follows getInterpolatedValue
     * unless a subclass gives it a curve of its own.
     */
    public double getXInterpolateValue(double time, double begin, double range, double duration) {
        return getInterpolatedValue(time, begin, range, duration);
    }

    public double getYInterpolateValue(double time, double begin, double range, double duration) {
        return getInterpolatedValue(time, begin, range, duration);
    }

    public double getZInterpolateValue(double time, double begin, double range, double duration) {
        return getInterpolatedValue(time, begin, range, duration);
    }
}
