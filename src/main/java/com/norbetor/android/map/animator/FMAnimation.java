/*
 * Holds the shared state and lifecycle of timer-driven animations: a name, a duration, a start
 * delay, a repeat count and mode, an interpolator, a running flag and the scheduled task. Each
 * subclass shown implements start to set the flag and schedule mTask, which calls update on every
 * tick, and stop to clear the flag and cancel the task. The listener receives a callback before
 * the animation, one per frame, and one after. The flag is an AtomicBoolean because both the timer
 * thread running update and the calling threads read it.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.utils.FMLog;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该类用于动画抽象父类
 */
public abstract class FMAnimation {

    /**
     * 重复模式
     */
    public enum FMAnimationRepeatMode {
        /**
         * 重新开始
         */
        RESTART,
        /**
         * 反向
         */
        REVERSE,
        /**
         * 永久
         */
        INFINITE,
    }

    /**
     * 设置动画名称
     */
    protected String mName;
    /**
     * 设置动画时长
     */
    protected long mDuration = 800;
    /**
     * 设置动画偏移量，即动画延时执行时间
     */
    protected long mStartOffset = 0;
    /**
     * 设置动画开始时间
     */
    protected long mStartTime = 0;
    /**
     * 设置动画走完时间
     */
    protected long mGoingTime = 0;
    /**
     * 设置动画重复次数
     */
    protected int mRepeatCount = 0;
    /**
     * 设置动画重复模式
     */
    protected FMAnimationRepeatMode mRepeatMode = FMAnimationRepeatMode.RESTART;
    /**
     * 动画飞因子
     */
    protected static final float FlyingFactor = 0.1f;
    /**
     * 设置动画插值运动算法
     */
    protected FMInterpolator mInterpolator;
    /**
     * 设置动画状态标志
     */
    protected AtomicBoolean mAnimating = new AtomicBoolean(false);
    /**
     * 设置动画调度器任务
     */
    protected TimerTask mTask;

    /**
     * 动画监听回调
     */
    protected OnFMAnimationListener mListener;

    /**
     * 动画监听器
     */
    public interface OnFMAnimationListener {
        /**
         * 动画开始前回调
         *
         * @param animationName （String）
         */
        void beforeAnimation(String animationName);

        /**
         * 更新动画帧的开始和结束
         *
         * @param animationName 动画名
         * @param start         开始帧
         * @param end           结束帧
         */
        void updateAnimationFrame(String animationName, Object start, Object end);

        /**
         * 动画结束后回调
         *
         * @param animationName （String）
         */
        void afterAnimation(String animationName);
    }

    /**
     * 类的参数构造函数
     *
     * @param pAnimationName
     */
    public FMAnimation(String pAnimationName) {
        this.mName = pAnimationName;
        // Linear easing is the default until setInterpolator replaces it.
        mInterpolator = new FMLinearInterpolator();
    }
    /**
     * 通过设置运动插值设置
     *
     * @param pInterpolator
     * @return
     */
    public final FMAnimation setInterpolator(FMInterpolator pInterpolator) {
        this.mInterpolator = pInterpolator;
        return this;
    }

    /**
     * 设置动画插值运动
     *
     * @param pInterpolatorClass
     * @return
     */
    public final FMAnimation setInterpolator(
            Class<? extends FMInterpolator> pInterpolatorClass) {
        try {
            // Class.forName on the class's own name resolves the same class again. newInstance
            // needs an accessible no-argument constructor. If creation fails, the error is logged
            // and the previous interpolator stays in place.
            Class<?> interpolatorClass = Class.forName(pInterpolatorClass.getName());
            this.mInterpolator = (FMInterpolator) interpolatorClass.newInstance();
        } catch (InstantiationException e) {
            FMLog.le("FMAnimation#setInterpolator", e.getMessage());
        } catch (IllegalAccessException e) {
            FMLog.le("FMAnimation#setInterpolator", e.getMessage());
        } catch (ClassNotFoundException e) {
            FMLog.le("FMAnimation#setInterpolator", e.getMessage());
        }
        return this;
    }

    /**
     * 获取动画插值器运动算法
     *
     * @return
     */
    public final FMInterpolator getInterpolator() {
        return this.mInterpolator;
    }

    /**
     * 设置动画监听
     *
     * @param pListener
     */
    public final void setOnFMAnimationListener(OnFMAnimationListener pListener) {
        this.mListener = pListener;
    }

    /**
     * 返回动画监听
     *
     * @return
     */
    public final OnFMAnimationListener getOnFMAnimationListener() {
        return this.mListener;
    }

    /**
     * 返回动画名称
     *
     * @return
     */
    public final String getName() {
        return this.mName;
    }

    /**
     * 开始动画
     */
    public abstract void start();

    /**
     * 更新动画
     */
    protected abstract void update();

    /**
     * 停止动画
     */
    public abstract void stop();

    /**
     * 销毁动画
     */
    protected void destroy() {
    }

    /**
     * 动画状态标识，用于标识当前动画状态
     */
    public final boolean isAnimating() {
        // Set by start and cleared by stop, so any thread can poll it.
        return mAnimating.get();
    }
}
