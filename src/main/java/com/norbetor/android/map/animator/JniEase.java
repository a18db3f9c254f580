/*
 * Declares native easing functions and two native layer-group operations. Calling any of them
 * before the native library is loaded throws UnsatisfiedLinkError. The easing functions share one
 * signature: elapsed time in ms, begin value b, change c and total duration ts, and they return
 * the eased value.
 */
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
     * The linear interpolator calls this with the same arguments it receives.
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

    /**
     * The bounce interpolator calls Bounce_out. Bounce_in and Bounce_inOut take the same four
     * arguments.
     */
    public static native double Bounce_out(double ms, double b, double c,
                                           double ts);

    public static native double Bounce_in(double ms, double b, double c,
                                          double ts);

    public static native double Bounce_inOut(double ms, double b, double c,
                                             double ts);

    /**
     * 图层组平移：group 为图层组句柄，x、y、z 为其偏移量（与 JniScene.groupTranslate 同义）
     */
    public static native void move(long group, float x, float y, float z);

    /**
     * 图层组透明度：group 为图层组句柄，a 为透明度（与 JniScene.alpha 同义）
     */
    public static native void alpha(long group, float a);
}
