/*
 * Drives timed map camera animations. Each builder fills its own state object and ORs a bit into
 * mCurrentState, then start schedules a fixed-rate task on the shared animator timer. On every
 * tick, update turns wall-clock elapsed time into a step. step asks the interpolator for the
 * absolute value at that time and applies only the change since the previous frame to the map,
 * holding the map view's lock, then refreshes the map. Reaching mDuration applies the final step,
 * and cancel then clears all bits, stops the task and notifies the listener.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.TimerTask;

/**
 * 地图动画类
 *
 */
public final class FMSceneAnimator extends FMAnimator {

    /**
     * Optional callback, told when start schedules the task and whenever cancel runs; null means
     * nobody is notified.
     */
    private OnFMAnimatorListener listener = null;

    // 动画状态位: 1 平移, 2 缩放, 4 旋转, 8 倾斜, 0x10 惯性飞行
    protected MoveState moveState;
    protected ZoomState zoomState;
    protected TiltState tiltState;
    protected RotateState rotateState;
    protected FlyingState flyState;

    public FMSceneAnimator(FMMap map) {
        super(map);
        // Default timing is a cubic interpolator over 1000 ms, and both can be replaced through
        // the setters below.
        mInterpolator = new FMCubicInterpolator(1);
        mDuration = 1000L;
    }

    /**
     * 设置地图动画移动状态
     */
    public FMSceneAnimator animateMove(FMMapCoord fromCoord, FMMapCoord toCoord) {
        // Unlike the other builders, this one leaves a running animation untouched and drops the
        // call.
        if (isAnimating()) {
            return this;
        }
        moveState = new MoveState(ANIM_MOVE);
        moveState.startX = fromCoord.x;
        moveState.startY = fromCoord.y;
        moveState.endX = toCoord.x;
        moveState.endY = toCoord.y;

        // Each frame moves the map from current to next, so current starts at the start coordinate
        // for the first step.
        moveState.currentX = moveState.startX;
        moveState.currentY = moveState.startY;
        mCurrentState |= ANIM_MOVE;
        return this;
    }

    /**
     * Pans from fromCoord to the map's current center; when getMapCenter yields null, nothing is
     * queued.
     */
    public FMSceneAnimator animateMoveToScreenCenter(FMMapCoord fromCoord) {
        FMMapCoord screen = mMap.getMapCenter();
        if (screen != null) {
            return animateMove(fromCoord, screen);
        }

        return this;
    }

    /**
     * 设置放大缩小动画状态
     */
    public FMSceneAnimator animateZoom(double scale) {
        if (isAnimating()) {
            cancel();
        }
        zoomState = new ZoomState(ANIM_SCALE);
        // -1 means no zoom ceiling, which clears any limit left by the two-argument overload.
        zoomUpLimitScale = -1;
        zoomState.scaleDelta = scale;
        // scaleProgress holds the cumulative scale already applied, so starting at 1 means nothing
        // is applied yet and step can divide by it.
        zoomState.scaleProgress = 1.0f;
        mCurrentState |= ANIM_SCALE;
        return this;
    }

    double zoomUpLimitScale = -1;

    public FMSceneAnimator animateZoom(double scale, double upLimitScale) {
        if (isAnimating()) {
            cancel();
        }
        zoomState = new ZoomState(ANIM_SCALE);
        zoomState.scaleDelta = scale;
        zoomState.scaleProgress = 1.0f;
        // While the map's zoom level is at or above this value, step returns early on each frame.
        zoomUpLimitScale = upLimitScale;
        mCurrentState |= ANIM_SCALE;
        return this;
    }

    /**
     * 设置倾斜动画状态
     */
    public FMSceneAnimator animateTilt(double changeDegrees) {
        if (isAnimating()) {
            cancel();
        }
        tiltState = new TiltState(ANIM_TILT);
        // Angles are kept in radians, and tiltProgress starts at the current tilt so the first
        // delta is measured from where the map already is.
        tiltState.tiltDelta = FMMath.degreeToRad(changeDegrees);
        tiltState.tiltStart = FMMath.degreeToRad(mMap.getTiltAngle());
        tiltState.tiltProgress = tiltState.tiltStart;
        mCurrentState |= ANIM_TILT;
        return this;
    }

    /**
     * 设置旋转动画状态
     */
    public FMSceneAnimator animateRotate(double changeDegrees) {
        if (isAnimating()) {
            cancel();
        }
        rotateState = new RotateState(ANIM_ROTATE);
        rotateState.angleDelta = FMMath.degreeToRad(changeDegrees);
        // Rotation is tracked from zero, so angleProgress is the total rotation applied so far.
        rotateState.angleProgress = 0;
        mCurrentState |= ANIM_ROTATE;
        return this;
    }

    /**
     * 设置惯性飞行动画状态
     */
    public FMSceneAnimator animateFlying(FMScreenCoord fromCoord, FMScreenCoord toCoord, double velocityX, double velocityY) {
        if (isAnimating()) {
            cancel();
        }
        flyState = new FlyingState(ANIM_FLING);
        flyState.startX = fromCoord.x;
        flyState.startY = fromCoord.y;
        flyState.endX = toCoord.x;
        flyState.endY = toCoord.y;

        // The fling continues from the release point, so the first frame moves from toCoord.
        flyState.currentStartX = flyState.endX;
        flyState.currentStartY = flyState.endY;

        // Velocities are damped to a tenth; step multiplies them by elapsed milliseconds divided
        // by 1000, so they act as units per second.
        flyState.velocityX = velocityX * 0.1f;
        flyState.velocityY = velocityY * 0.1f;

        mCurrentState |= ANIM_FLING;
        return this;
    }

    @Override
    protected void ready() {

    }

    @Override
    public void start() {
        if (isAnimating()) {
            return;
        }

        mTask = new TimerTask() {
            @Override
            public void run() {
                update();
            }
        };

        // Zero tells update to stamp the real start time on its first tick, so the start delay is
        // not counted as elapsed time.
        mStartTime = 0;
        mAnimating.set(true);
        long time = mMap.getRender().getFrameTime();
        // The tick period follows the renderer's frame time but is held between 24 and 30 ms; for
        // example, a 16 ms frame time still ticks every 24 ms.
        time = FMMath.clamp(time, 24, 30);
        FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset,
                time);
        if (getOnFMAnimatorListener() != null) {
            getOnFMAnimatorListener().startAnimator(this);
        }
        FMLog.e("FMSceneAnimator", "Animator Start!!!");
        FMLog.e("FMSceneAnimator", "frame time: " + time);
    }

    /**
     * These scratch coordinates are reused on every frame, so step allocates no new coordinate
     * objects.
     */
    FMMapCoord prevMapCoord = new FMMapCoord();
    FMMapCoord nextMapCoord = new FMMapCoord();

    FMScreenCoord prevScreenCoord = new FMScreenCoord();
    FMScreenCoord nextScreenCoord = new FMScreenCoord();

    @Override
    protected void update() {
        // With a zero view handle, the animation is cancelled before any map call.
        if (mMap.getViewHandle() == 0) {
            this.cancel();
            return;
        }
        // Ticks that arrive after cancel has cleared mAnimating do nothing.
        if (!isAnimating()) {
            return;
        }

        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }

        // For example, with mDuration 1000 and 30 ms ticks, a tick at elapsed 1020 is clamped to
        // step(1000).
        long elapsed = System.currentTimeMillis() - mStartTime;
        // 动画完成: the last frame is drawn at mDuration itself, so the map ends on the target
        if (elapsed >= mDuration) {
            step(mDuration);
            cancel();
            return;
        }
        step(elapsed);
    }

    private void step(long elapsed) {
        // 与地图视图同步，避免与渲染同时修改地图状态 (the map view exists on both the GLSurfaceView
        // and the TextureView path)
        synchronized (mMap.getFMMapView()) {
            if ((mCurrentState & ANIM_MOVE) != 0) {
                // The interpolator receives the elapsed time, the start value, the total change
                // and the duration. The map is then moved from the previous frame's position to
                // this one, so the per-frame moves add up to the whole path.
                moveState.nextX = mInterpolator.getXInterpolateValue(elapsed, moveState.startX, moveState.endX - moveState.startX, mDuration);
                moveState.nextY = mInterpolator.getYInterpolateValue(elapsed, moveState.startY, moveState.endY - moveState.startY, mDuration);

                prevMapCoord.x = moveState.currentX;
                prevMapCoord.y = moveState.currentY;
                nextMapCoord.x = moveState.nextX;
                nextMapCoord.y = moveState.nextY;
                mMap.move(prevMapCoord, nextMapCoord, false);

                moveState.currentX = moveState.nextX;
                moveState.currentY = moveState.nextY;
            }

            if ((mCurrentState & ANIM_SCALE) != 0) {
                // Returning here ends the whole step, so rotation, tilt, fling and updateMap are
                // also skipped on this frame.
                if (zoomUpLimitScale != -1) {
                    float currentScale = mMap.getZoomLevel();
                    if (currentScale >= zoomUpLimitScale) {
                        FMLog.e("aimate#update", "limit: " + zoomUpLimitScale
                                + ", current: " + currentScale);
                        return;
                    }
                }

                // Scale is interpolated as an absolute factor from 1 toward scaleDelta and then
                // divided by what was already applied, because zoom compounds. For example, with
                // scaleDelta 2, if frames yield 1.5 and then 2.0, the map zooms by 1.5 and then by
                // 1.333, which totals 2.
                double scale = mInterpolator.getXInterpolateValue(elapsed, 1.0f, zoomState.scaleDelta - 1.0f, mDuration);
                double delta = scale / zoomState.scaleProgress;
                mMap.zoom((float) delta);
                zoomState.scaleProgress = scale;
            }

            if ((mCurrentState & ANIM_ROTATE) != 0) {
                double angle = mInterpolator.getXInterpolateValue(elapsed, 0.0f, rotateState.angleDelta, mDuration);
                // Rotation adds up, so the increment is a difference rather than a ratio.
                double delta = angle - rotateState.angleProgress;
                mMap.rotate((float) delta);
                rotateState.angleProgress = angle;
            }

            if ((mCurrentState & ANIM_TILT) != 0) {
                float currentTiltAngle = mMap.getTiltAngle();
                // The increment is applied only while the current tilt lies between 30 and 90
                // degrees inclusive; outside that range, tiltProgress does not advance.
                if (currentTiltAngle >= 30.0f && currentTiltAngle <= 90.0f) {
                    double angle = mInterpolator.getXInterpolateValue(elapsed, tiltState.tiltStart, tiltState.tiltDelta, mDuration);
                    double delta = angle - tiltState.tiltProgress;
                    mMap.incline((float) delta);
                    tiltState.tiltProgress = angle;
                }
            }

            if ((mCurrentState & ANIM_FLING) != 0) {
                // Velocity passes through the interpolator with its sign flipped on the way in and
                // again on the way out. Position is the release point plus velocity times elapsed
                // seconds, and only the difference from the last frame goes to move.
                float velocityX = (float) -mInterpolator.getXInterpolateValue(elapsed, -flyState.velocityX, 0.0f, mDuration);
                float velocityY = (float) -mInterpolator.getYInterpolateValue(elapsed, -flyState.velocityY, 0.0f, mDuration);
                flyState.nextX = (flyState.endX + ((velocityX * elapsed) / 1000.0));
                flyState.nextY = (flyState.endY + ((velocityY * elapsed) / 1000.0));

                prevScreenCoord.x = (float) flyState.currentStartX;
                prevScreenCoord.y = (float) flyState.currentStartY;
                nextScreenCoord.x = (float) flyState.nextX;
                nextScreenCoord.y = (float) flyState.nextY;
                mMap.move(prevScreenCoord, nextScreenCoord);
                flyState.currentStartX = flyState.nextX;
                flyState.currentStartY = flyState.nextY;
            }
            // One redraw is requested per frame, after all active parts have been applied.
            mMap.updateMap();
        }

    }

    @Override
    public void cancel() {
        // Clearing every bit lets the next builder calls start from an empty mask; the state
        // objects stay until they are rebuilt.
        mCurrentState = ANIM_NONE;
        mAnimating.set(false);

        if (mTask != null) {
            mTask.cancel();
            // purge removes the cancelled task from the shared timer's queue.
            FMAnimatorTimer.getTimer().purge();
            mTask = null;
        }
        // endAnimator fires on every cancel, including those made by the builders and calls made
        // while nothing was running.
        if (getOnFMAnimatorListener() != null) {
            getOnFMAnimatorListener().endAnimator(this);
        }
    }

    @Override
    public void clear() {
    }

    /**
     * 设置差值器的类型
     */
    public FMSceneAnimator setInterpolator(FMInterpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    /**
     * 设置执行动画的时间
     */
    public FMSceneAnimator setDurationTime(long durationTime) {
        // This value is read by every step and by update's finish test; with 0, the first tick
        // runs step(0) and cancels at once.
        this.mDuration = durationTime;
        return this;
    }

    public FMSceneAnimator setStartDelay(long delayTime) {
        // This is passed as the timer's initial delay in start, so it only affects animations
        // started afterwards.
        mStartOffset = delayTime;
        return this;
    }

    public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
        this.listener = listener;
    }

    public OnFMAnimatorListener getOnFMAnimatorListener() {
        return listener;
    }

    public void cancelListener() {
        // Later start and cancel calls notify nobody.
        listener = null;
    }
}
