/*
 * Animates one pair of values and delivers eased frames to the listener. The pair can be two
 * doubles, two map coordinates, two screen coordinates, or a take-off point with a velocity for a
 * fling. start records values[0] as the previous frame and schedules update every 24 ms on the
 * shared timer. update measures elapsed time, interpolates through dispatchFrame, and posts a
 * message to a Handler. The Handler then calls the listener with the previous and current frames.
 * When time runs out, the animation repeats, reverses or stops according to the repeat count and
 * mode. start does nothing unless an of… method has set the values first.
 */
package com.norbetor.android.map.animator;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;

import java.util.TimerTask;

/**
 * 该类用于进行地图动画处理的业务类
 */

public final class FMValueAnimation extends FMAnimation {
    /**
     * 设置值类型
     */
    private Class valueType;
    /**
     * 设置动画值，即动画开始帧和结束帧
     */
    private Object[] values;

    /**
     * 判断是否在飞行
     */
    private boolean flying;


    /**
     * 执行动画信令
     *
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the Looper thread the Handler was bound to; the no-argument Handler binds to
            // the thread that created this animation. Message 0 ends the animation, 1 sends a map
            // frame, 2 sends a screen frame and 3 sends a double.
            switch (msg.what) {
                case 0:
                    if (mListener != null)
                        mListener.afterAnimation(mName);
                    break;
                case 1:
                    if (mListener != null && isAnimating()) {
                        // Clones are passed so the listener gets snapshots that the timer thread
                        // cannot mutate later. The isAnimating check drops frames that are handled
                        // after stop.
                        mListener.updateAnimationFrame(mName, previousMapCoord.clone(), currentMapCoord.clone());
                        previousMapCoord = currentMapCoord.clone();
                    }
                    break;
                case 2:
                    if (mListener != null && isAnimating()) {
                        mListener.updateAnimationFrame(mName, previousScreenCoord.clone(), currentScreenCoord.clone());
                        previousScreenCoord = currentScreenCoord.clone();
                    }
                    break;
                case 3:
                    // The value is unboxed before the listener check, so msg.obj must hold a
                    // Double.
                    double value = (Double) msg.obj;
                    if (mListener != null && isAnimating()) {
                        mListener.updateAnimationFrame(mName, previousValue, value);
                        previousValue = value;
                    }
                    break;
            }
        }
    };

    /**
     * 类的参数构造函数
     *
     * @param pName
     */
    FMValueAnimation(String pName) {
        super(pName);
    }

    /**
     * 设置重复次数
     *
     * @param pCount
     * @return
     */
    public FMValueAnimation setRepeatCount(int pCount) {
        // Any negative count becomes -1, which repeats forever. Each completed cycle uses up one
        // count, and start does not restore it.
        if (pCount < 0) {
            this.mRepeatCount = -1;
        } else {
            this.mRepeatCount = pCount;
        }
        return this;
    }

    public FMValueAnimation setRepeatMode(FMAnimationRepeatMode pRepeatMode) {
        // INFINITE sets the count to -1, and a later setRepeatCount replaces that. When repeating,
        // every mode except REVERSE restarts from the start value.
        if (pRepeatMode == FMAnimationRepeatMode.INFINITE) {
            this.mRepeatCount = -1;
        }
        this.mRepeatMode = pRepeatMode;
        return this;
    }
    /**
     * 准备double状态
     *
     * @param pStartValue
     * @param pEndValue
     * @return
     */
    public FMValueAnimation ofDouble(double pStartValue, double pEndValue) {
        // Each of… method resets flying, so only ofFlying turns it on.
        this.flying = false;
        this.valueType = Double.class;
        this.values = new Object[]{pStartValue, pEndValue};
        return this;
    }
    /**
     * 准备状态，准备地图动画
     *
     * @param pStartPosition
     * @param pEndPosition
     * @return
     */
    public FMValueAnimation ofPosition(FMMapCoord pStartPosition,
                                          FMMapCoord pEndPosition) {
        this.flying = false;
        this.valueType = FMMapCoord.class;
        this.values = new Object[]{pStartPosition, pEndPosition};
        return this;
    }
    /**
     * 准备ofPosition，准备地图动画
     *
     * @param pStartScreenCoord
     * @param pEndScreenCoord
     */
    public FMValueAnimation ofPosition(FMScreenCoord pStartScreenCoord, FMScreenCoord pEndScreenCoord) {
        this.flying = false;
        this.valueType = FMScreenCoord.class;
        this.values = new Object[]{pStartScreenCoord, pEndScreenCoord};
        return this;
    }
    /**
     * 准备移动状态，准备移动动画
     *
     * @param pTakeOffPoint
     * @param pVelocity
     * @return
     */
    public FMValueAnimation ofFlying(FMScreenCoord pTakeOffPoint,
                                        FMScreenCoord pVelocity) {
        this.flying = true;
        this.valueType = FMScreenCoord.class;
        // Scales the caller's velocity object in place by 0.1. For example, (500,-200) becomes
        // (50,-20).
        pVelocity.x *= FlyingFactor;
        pVelocity.y *= FlyingFactor;
        this.values = new Object[]{pTakeOffPoint, pVelocity};
        return this;
    }


    /**
     * 设置动画时长
     *
     * @param pDuration
     * @return
     */
    public FMValueAnimation setDuration(long pDuration) {
        this.mDuration = pDuration;
        return this;
    }

    /**
     * 在开始动画之前延时偏移量
     *
     * @param pStartOffset
     * @return
     */
    public FMValueAnimation setStartDelay(long pStartOffset) {
        this.mStartOffset = pStartOffset;
        return this;
    }

    @Override
    public void start() {
        if (this.isAnimating()) return;
        if (null == this.values || this.values.length == 0)
            return;
        // Seeds the previous frame from values[0], so the first reported pair begins at the start
        // value.
        this.loadStartValues();
        this.mTask = new TimerTask() {
            @Override
            public void run() {
                update();
            }
        };
        // A zero start time makes update start the clock at the first tick, so the delay is
        // excluded.
        this.mStartTime = 0;
        this.mAnimating.set(true);
        // The first tick runs after mStartOffset ms, then every 24 ms.
        AnimatorTimer.getInstance().scheduleAtFixedRate(this.mTask, this.mStartOffset, 24);
        if (this.mListener != null) {
            this.mListener.beforeAnimation(this.mName);
        }
    }

    /**
     * Holds the elapsed time of the previous tick, so the frame exactly at mDuration is dispatched
     * once before the animation repeats or stops.
     */
    private long lastGoingTime = 0;

    @Override
    protected void update() {
        if (!this.isAnimating()) return;
        if (0 == mStartTime) {
            this.mStartTime = System.currentTimeMillis();
        }
        this.mGoingTime = System.currentTimeMillis() - this.mStartTime;
        // Elapsed time is held to at least 3 ms.
        if (this.mGoingTime < 3) this.mGoingTime = 3;
        // For example, with an 800 ms duration and ticks at 790 and 814 ms: the 814 tick is
        // clamped to 800 and dispatches the end frame. The next tick finds lastGoingTime is 800
        // and repeats or stops.
        if (this.mGoingTime >= this.mDuration) {
            if (lastGoingTime >= this.mDuration) {
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    this.restartOrReverse();
                } else if (mRepeatCount == -1) {
                    this.restartOrReverse();
                } else {
                    stop();
                }
                return;
            } else {
                this.mGoingTime = this.mDuration;
            }
        }

        // Every of… method stores exactly two values.
        if (this.values.length == 2) {
            this.dispatchFrame();
        }
        lastGoingTime = this.mGoingTime;
    }

    @Override
    public void stop() {
        // Returns early when not running, so afterAnimation is posted once per run.
        if (!isAnimating())
            return;
        this.mAnimating.set(false);
        if (null != this.mTask) {
            this.mTask.cancel();
            AnimatorTimer.getInstance().purge();
            this.mTask = null;
        }
        // afterAnimation is posted rather than called directly, so it runs on the handler thread
        // after any frame messages already queued.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void destroy() {
        // Clearing the listener makes queued frame and end messages find it null, so they are
        // ignored.
        this.stop();
        this.mListener = null;
    }

    /**
     * The current frame fields are rewritten on the timer thread. The previous frame fields are
     * replaced on the handler thread when each message is handled.
     */
    private FMMapCoord currentMapCoord = new FMMapCoord();
    private FMMapCoord previousMapCoord = null;

    private FMScreenCoord currentScreenCoord = new FMScreenCoord();
    private FMScreenCoord previousScreenCoord = null;

    private double previousValue = 0;


    /**
     * 分发动画帧
     *
     */
    private void dispatchFrame() {
        // Without a listener, no interpolation is done and no message is sent.
        if (this.mListener == null)
            return;
        // Any value type other than the two coordinate classes is handled as Double.
        if (this.valueType.equals(FMMapCoord.class)) {
            this.notifyMapCoord();
        } else if (valueType.equals(FMScreenCoord.class)) {
            this.notifyScreenCoord();
        } else {
            this.notifyDouble();
        }
    }
    /**
     * 分配更新地图动画帧
     */
    private void notifyMapCoord() {
        FMMapCoord start = (FMMapCoord) this.values[0];
        FMMapCoord end = (FMMapCoord) this.values[1];
        this.currentMapCoord.x = mInterpolator.getInterpolatedValue(
                this.mGoingTime, start.x, end.x - start.x, this.mDuration);
        this.currentMapCoord.y = mInterpolator.getInterpolatedValue(
                this.mGoingTime, start.y, end.y - start.y, this.mDuration);
        this.currentMapCoord.z = this.mInterpolator.getInterpolatedValue(
                this.mGoingTime, start.z, end.z - start.z, this.mDuration);

        // The message carries only its code. The handler reads the shared coordinate when it runs,
        // so the coordinate may already hold a later frame.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }
    /**
     * 分配更新屏幕坐标动画帧
     */
    private void notifyScreenCoord() {
        FMScreenCoord start = (FMScreenCoord) this.values[0];
        FMScreenCoord end = (FMScreenCoord) this.values[1];
        // With a range of 0, every interpolator shown returns begin, so the velocity stays equal
        // to end. For example, end.x of 50 at 400 ms moves x by 50*400/1000 = 20.
        if (flying) {

            double velocityX = -this.mInterpolator.getInterpolatedValue(
                    this.mGoingTime, -end.x, 0, this.mDuration);
            double velocityY = -this.mInterpolator.getInterpolatedValue(
                    this.mGoingTime, -end.y, 0, this.mDuration);

            double _x = start.x
                    + (velocityX * this.mGoingTime) / 1000;
            double _y = start.y
                    + (velocityY * this.mGoingTime) / 1000;

            this.currentScreenCoord.x = (float) _x;
            this.currentScreenCoord.y = (float) _y;
        } else {
            this.currentScreenCoord.x = (float) this.mInterpolator.getInterpolatedValue(
                    this.mGoingTime, start.x, end.x - start.x, this.mDuration);
            this.currentScreenCoord.y = (float) this.mInterpolator.getInterpolatedValue(
                    this.mGoingTime, start.y, end.y - start.y, this.mDuration);
        }

        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }
    /**
     * 分配更新double动画帧
     */
    private void notifyDouble() {
        // Unboxing requires both values to be Doubles.
        Double start = (Double) this.values[0];
        Double end = (Double) this.values[1];
        double currentValue = this.mInterpolator.getInterpolatedValue(
                this.mGoingTime, start, end - start, this.mDuration);

        Message msg = handler.obtainMessage();
        msg.what = 3;
        // Unlike the coordinate paths, each message carries its own boxed value.
        msg.obj = currentValue;
        handler.sendMessage(msg);
    }

    /**
     * 重启动动画 或者 反转动画
     */
    private void restartOrReverse() {
        this.mStartTime = System.currentTimeMillis();
        // REVERSE swaps start and end in place, so cycles alternate: 0→100, then 100→0, then
        // 0→100.
        if (this.mRepeatMode == FMAnimationRepeatMode.REVERSE) {
            if (this.values.length <= 2) {
                Object temp = this.values[0];
                this.values[0] = this.values[1];
                this.values[1] = temp;
            }
        } else if (this.values.length <= 2) {
            // The previous frame is reset to the start value, so a restarted cycle's first pair
            // begins there.
            this.loadStartValues();
        }
    }
    /**
     * 载入初始值
     */
    private void loadStartValues() {
        // Any type other than Double and FMScreenCoord is taken as FMMapCoord.
        if (valueType == Double.class) {
            this.previousValue = (Double) this.values[0];
        } else if (valueType == FMScreenCoord.class) {
            this.previousScreenCoord = (FMScreenCoord) this.values[0];
        } else {
            this.previousMapCoord = (FMMapCoord) this.values[0];
        }
    }
}
