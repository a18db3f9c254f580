package com.norbetor.android.map.animator;

/**
 * 该类实现了JNI插值器算法 目前支持以下插值器：
 * ——线性插值器
 * ——加速插值器
 * ——减速插值器
 * ——加减速插值器
 * ——弹跳插值器
 *
 */
class JniEase {

    /**
     * From the call sites, ms is elapsed time, b the start value, c the change and ts the
     * duration. This class loads no native library itself.
     */
    public static native double Linear_inOut(double ms, double b, double c,
                                             double ts);

    /**
     * 加速动画
     */
    public static native double Cubic_in(double ms, double b, double c,
                                         double ts);

    /**
     * 减速动画
     */
    public static native double Cubic_out(double ms, double b, double c,
                                          double ts);

    /**
     * 加减速动画
     */
    public static native double Cubic_inOut(double ms, double b, double c,
                                            double ts);

    public static native double Bounce_out(double ms, double b, double c,
                                           double ts);
}
