/*
 * Moves an image marker along the smoothed points of a line marker and turns it to the
 * interpolated heading on each timer tick. start reads the smoothed points and angles, builds the
 * first segment and schedules update. Each tick places the marker inside the current segment; when
 * the segment's time runs out, update moves the index on and builds the next segment. A segment
 * lasts its length times timePerMeter, and segments under 30 ms are merged with the ones after
 * them. At either end, the repeat count and mode choose between restarting from point 0, turning
 * back, or cancel, which resets the state and tells the listener.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * 线上移动动画
 * <p>
 * 设置移动的标注物目标可以使其在线条上移动并以线条方向旋转。
 * <p>
 * 设置移动的线条图层要素
 *
 */
public class FMPathAnimator extends FMAnimator {
    FMMapCoord currentCoord = new FMMapCoord();
    /**
     * Index of the final point; it is set in start from the point count.
     */
    int lastIndex;
    int index;
    long lastTime;
    /**
     * +1 walks toward higher indexes and -1 walks back toward point 0.
     */
    int direction = 1;
    FMMapCoord fromCoord;
    FMMapCoord toCoord;
    float fromAngle;
    float toAngle;
    /**
     * dx, dy and angleDelta are the spans that the interpolator covers over the current segment's
     * mDuration.
     */
    double dx;
    double dy;
    float angleDelta;
    FMImageMarker target;
    FMLineMarker path;

    //坐标点集合，是图层中要素的全部坐标
    ArrayList<FMMapCoord> coords = new ArrayList<FMMapCoord>();
    //角度点集合，是图层中要素对应的坐标点角度值
    float[] angles = new float[] {};

    public FMPathAnimator(FMMap map_) {
        super(map_);
        mInterpolator = new FMLinearInterpolator();
        this.mDuration = 1000;
    }

    //每米移动时间
    long timePerMeter = 60;

    /**
     * 每米移动时间（毫秒）
     *
     * @param timeMillis
     * @return
     */
    public FMPathAnimator setTimePerMeter(long timeMillis) {
        this.timePerMeter = timeMillis;
        return this;
    }

    /**
     * 移动的线条图层要素
     *
     * @param path
     * @return
     */
    public FMPathAnimator setPath(FMLineMarker path) {
        // Points are dropped here and read again from the path in start, so a new path takes
        // effect on the next start.
        coords.clear();
        angles = new float[] {};

        // Changing the path while running cancels the walk, which also notifies the listener.
        if (mAnimating.get())
            cancel();
        this.path = path;
        return this;
    }

    /**
     * 返回线条标注物
     *
     * @return
     */
    public FMLineMarker getPath() {
        return this.path;
    }

    /**
     * 设置重复次数
     *
     * @param count
     * @return
     */
    public FMPathAnimator setRepeatCount(int count) {
        // -1 repeats forever; a positive count drops by one at each end reached, and 0 ends the
        // walk at the next end.
        this.mRepeatCount = count;
        return this;
    }

    /**
     * 设置重复模式，1、重新开始，2、逆向
     *
     * @param mode
     * @return
     */
    public FMPathAnimator setRepeatMode(int mode) {
        // Only values below -1 are rejected; update turns the walk back at the ends for any mode
        // other than RESTART.
        if (mode < -1) {
            throw new IllegalArgumentException("mode is error!");
        }
        this.mRepeatMode = mode;
        return this;
    }

    /**
     * 延时开始动画
     *
     * @param timeMillis
     * @return
     */
    public FMPathAnimator setStartDelay(long timeMillis) {
        this.mStartOffset = timeMillis;
        return this;
    }

    protected void ready() {
        // Spins until both the marker and the line have nonzero native handles.
        while (target.getHandle() == 0)
            ;
        while (path.getHandle() == 0)
            ;
    }

    /**
     * 开始移动动画
     */
    public void start() {
        if (target == null || path == null) {
            throw new NullPointerException("the target or line marker can't be null! ");
        }
        // A second start while running does nothing.
        if (mAnimating.get())
            return;

        ready();

        lastTime = 0;
        index = 0;

        angles = path.getSmoothAngles();
        coords = path.getSmoothCoords();
        // With fewer than two points or angles, start returns without scheduling or notifying the
        // listener. At least two points are needed, since the first segment reads index 1.
        if (coords.size() < 2 || angles.length < 2) {
            return;
        }

        for (int i = 0; i < angles.length; i++) {
            // Each angle is folded by one turn of 360 toward the range -180 to 180, so 270 becomes
            // -90.
            angles[i] = normalizeAngle(angles[i]);
        }
        lastIndex = coords.size() - 1;

        //填充线段信息
        fromCoord = coords.get(index);
        toCoord = coords.get(index + 1);
        fromAngle = angles[index];
        toAngle = angles[index + 1];

        // Segment time is the length in metres times timePerMeter. A length of 5 at 60 gives
        // 300 ms.
        mDuration = (long) (FMMapCoord.length(fromCoord, toCoord)
                * timePerMeter);

        // Segments under 30 ms are merged. The start point stays and the end point moves on until
        // the time reaches 30 ms or the last point is near. On a straight line with points 0.2
        // apart at 60, one gap takes 12 ms and three gaps (0.6) take 36 ms.
        while (mDuration < 30) {
            index += direction;
            // Merging stops before the last point, and the step is undone so index stays on a
            // valid segment start.
            if (index >= lastIndex) {
                //revert back and exit
                index -= direction;
                break;
            }

            toCoord = coords.get(index + direction);
            toAngle = angles[index + direction];
            mDuration = (long) (FMMapCoord.length(fromCoord,
                    toCoord) * timePerMeter);
        }

        //update coord and angle deltas for interpolating
        dx = toCoord.x - fromCoord.x;
        dy = toCoord.y - fromCoord.y;
        angleDelta = toAngle - fromAngle;
        // Folding the angle difference makes the marker turn the short way: from 170 to -170 the
        // raw delta is -340 and becomes 20.
        angleDelta = normalizeAngle(angleDelta);

        mTask = new TimerTask() {
            @Override
            public void run() {
                update();
            }

        };

        mAnimating.set(true);
        // Ticks follow the render frame time, held within 24–30 ms.
        final long delayMillis = FMMath.clamp(mMap.getRender().getFrameTime(), 24L, 30L);
        // The start delay is the wait before the first tick; the ticks after it follow the clamped
        // period.
        FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset, delayMillis);
        if (getOnFMAnimatorListener() != null) {
            // The listener is told only after the task is scheduled.
            getOnFMAnimatorListener().startAnimator(this);
        }
    }

    protected synchronized void update() {
        if (!isAnimating())
            return;

        // The first tick anchors the segment clock, so the start delay does not count as walk
        // time.
        if (lastTime == 0)
            lastTime = System.currentTimeMillis();

        //record deltaTime
        long deltaTime = System.currentTimeMillis() - lastTime;

        //if reach last index
        if (index > lastIndex) {
            // Past the last point: RESTART goes back to point 0 going forward; otherwise the walk
            // turns back from the last point.
            if (mRepeatMode == RESTART) {
                direction = 1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    restartPath();
                } else if (mRepeatCount == -1) {
                    restartPath();
                } else {
                    cancel();
                }
            } else {
                direction = -1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    // Turning back: direction is already -1, so prepareSegment builds the segment
                    // from the last point toward lower indexes.
                    index = lastIndex;
                    prepareSegment();
                } else if (mRepeatCount == -1) {
                    index = lastIndex;
                    prepareSegment();
                } else {
                    cancel();
                }
            }

            return;
        } else if (index < 0) {
            //reach first index, then prepare a new segment
            if (mRepeatMode == RESTART) {
                direction = 1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    restartPath();
                } else if (mRepeatCount == -1) {
                    restartPath();
                } else {
                    cancel();
                }
            } else {
                // In the turn-back mode, the walk goes forward again from point 0.
                direction = 1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    index = 0;
                    prepareSegment();
                } else if (mRepeatCount == -1) {
                    index = 0;
                    prepareSegment();
                } else {
                    cancel();
                }
            }
            return;
        }

        //timeout
        if (deltaTime > mDuration) {
            // The finished segment is drawn at its end point first.
            if (mMap.getViewHandle() != 0) {
                target.updatePositionAndOrientation(toCoord, this.direction == -1 ? normalizeAngle(toAngle + 180) : toAngle);
            }
            //update index
            index += direction;

            //if reach boundary condition
            if ((index >= lastIndex && direction > 0)
                    || (index <= 0 && direction < 0)) {
                // At the end of the walk the index steps past the end point and the clock is
                // reset, so the next tick repeats or ends the walk.
                index += direction;
                lastTime = System.currentTimeMillis();
                return;
            }

            //update fromCoord & fromAngle value
            fromCoord = coords.get(index);
            // The next segment runs from index toward index plus direction.
            toCoord = coords.get(index + direction);
            fromAngle = angles[index];
            toAngle = angles[index + direction];

            //update duration
            mDuration = (long) (FMMapCoord.length(fromCoord,
                    toCoord) * timePerMeter);

            // Short segments are merged the same way as in start; the step is undone at the
            // boundary.
            while (mDuration < 30) {
                index += direction;
                //if reach boundary condition
                if ((index >= lastIndex && direction > 0)
                        || (index <= 0 && direction < 0)) {
                    index -= direction;
                    break;
                }
                toCoord = coords.get(index + direction);
                toAngle = angles[index + direction];
                mDuration = (long) (FMMapCoord.length(fromCoord,
                        toCoord) * timePerMeter);
            }

            //update coord and angle deltas for interpolating
            dx = toCoord.x - fromCoord.x;
            dy = toCoord.y - fromCoord.y;
            angleDelta = toAngle - fromAngle;
            angleDelta = normalizeAngle(angleDelta);

            //update time
            lastTime = System.currentTimeMillis();
            return;
        }

        //update performer
        currentCoord.x = mInterpolator.getXInterpolateValue(deltaTime,
                fromCoord.x, dx, mDuration);
        currentCoord.y = mInterpolator.getYInterpolateValue(deltaTime,
                fromCoord.y, dy, mDuration);
        float currentAngle = (float) mInterpolator.getXInterpolateValue(deltaTime,
                fromAngle, angleDelta, mDuration);
        if (mMap.getViewHandle() != 0) {
            if (this.direction == -1) {
                // On backward runs the marker faces the way it walks: the heading turned by 180.
                currentAngle = normalizeAngle(currentAngle + 180);
            }
            target.updatePositionAndOrientation(currentCoord, currentAngle);
        }

        //update view
        if (mMap.getViewHandle() == 0) {
            cancel();
            return;
        }
        // The map is redrawn after each marker move.
        mMap.updateMap();

    }

    /**
     * 取消移动动画
     */
    public synchronized void cancel() {
        // Resets the index, direction and clock, and drops the angle array; start reads the points
        // again, so a later start works.
        mAnimating.set(false);
        lastTime = 0;
        lastIndex = 0;
        index = 0;
        direction = 1;
        if (mTask != null) {
            mTask.cancel();
            FMAnimatorTimer.getTimer().purge();
            mTask = null;
        }
        if (angles != null) {
            angles = null;
        }

        if (coords != null) {
            for (FMMapCoord coord : coords) {
                coord = null;
            }
        }
        if (getOnFMAnimatorListener() != null) {
            // endAnimator is called on every cancel, whether the walk reached its end or was
            // stopped by setPath, setTarget or clear.
            getOnFMAnimatorListener().endAnimator(this);
        }
    }

    /**
     * 清除资源
     */
    public void clear() {
        // Cancels a running walk, then drops the points, target and path; start throws until a
        // target and a path are set again.
        if (mAnimating.get())
            cancel();
        angles = new float[] {};
        coords.clear();

        target = null;
        path = null;
    }

    /**
     * 设置标注物对象
     *
     * @param target
     * @return
     */
    public FMPathAnimator setTarget(FMImageMarker target) {
        if (mAnimating.get()) {
            cancel();
        }
        this.target = target;
        return this;
    }

    /**
     * 返回标注物对象
     *
     * @return
     */
    public FMImageMarker getTarget() {
        return this.target;
    }

    /**
     * 准备线段
     */
    private void prepareSegment() {
        // Used when the walk turns at an end: builds the segment from index in the current
        // direction, merges short ones, and restarts the clock.
        fromCoord = coords.get(index);
        toCoord = coords.get(index + direction);
        fromAngle = angles[index];
        toAngle = angles[index + direction];

        mDuration = (long) (FMMapCoord.length(fromCoord,
                toCoord) * timePerMeter);

        while (mDuration < 30) {
            index += direction;

            if ((index >= lastIndex && direction > 0)
                    || (index <= 0 && direction < 0)) {
                index -= direction;
                break;
            }
            toCoord = coords.get(index + direction);
            toAngle = angles[index + direction];
            mDuration = (long) (FMMapCoord.length(fromCoord,
                    toCoord) * timePerMeter);
        }

        //update coord and angle deltas for interpolating
        dx = toCoord.x - fromCoord.x;
        dy = toCoord.y - fromCoord.y;
        angleDelta = toAngle - fromAngle;
        angleDelta = normalizeAngle(angleDelta);


        lastTime = System.currentTimeMillis();
    }

    /**
     * 重新开始移动
     */
    private void restartPath() {
        // Always builds the first segment from point 0 toward point 1; update sets direction to 1
        // before calling this method.
        index = 0;
        fromCoord = coords.get(index);
        toCoord = coords.get(index + 1);
        fromAngle = angles[index];
        toAngle = angles[index + 1];
        mDuration = (long) (FMMapCoord.length(fromCoord,
                toCoord) * timePerMeter);
        while (mDuration < 30) {
            index += direction;
            if ((index >= lastIndex && direction > 0)
                    || (index <= 0 && direction < 0)) {
                index -= direction;
                break;
            }

            toCoord = coords.get(index + direction);
            toAngle = angles[index + direction];
            mDuration = (long) (FMMapCoord.length(fromCoord,
                    toCoord) * timePerMeter);
        }

        //update coord and angle deltas for interpolating
        dx = toCoord.x - fromCoord.x;
        dy = toCoord.y - fromCoord.y;
        angleDelta = toAngle - fromAngle;
        angleDelta = normalizeAngle(angleDelta);


        //update time
        lastTime = System.currentTimeMillis();
    }

    /**
     * 角度数值规整
     *
     * @param degreeAngle
     * @return
     */
    private float normalizeAngle(float degreeAngle) {
        // Adds or removes at most one 360, so 200 becomes -160 and -190 becomes 170.
        if (degreeAngle > 180)
            degreeAngle -= 360;
        if (degreeAngle < -180)
            degreeAngle += 360;

        return degreeAngle;
    }

    /**
     * Listener told when a walk starts and each time cancel runs.
     */
    private OnFMAnimatorListener listener = null;

    /**
     * 设置动画状态监听器
     *
     * @param listener_
     */
    public void setOnFMAnimatorListener(OnFMAnimatorListener listener_) {
        this.listener = listener_;
    }

    /**
     * 返回动画状态监听器
     *
     * @return
     */
    public OnFMAnimatorListener getOnFMAnimatorListener() {
        return this.listener;
    }

    /**
     * 取消动画状态监听器
     */
    public void cancelListener() {
        // After this call, start and cancel notify no listener.
        this.listener = null;
    }
}
