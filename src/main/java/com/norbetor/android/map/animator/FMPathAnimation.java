/*
 * Moves a coordinate along a polyline of points at a set speed, easing a per-point angle alongside
 * it, and reports each frame to an update listener on the timer thread. start sets up the first
 * segment and schedules update every 30 ms. update eases x, y and the angle across the current
 * segment. When the segment's time runs out, update steps to the next point, or lets handleBounds
 * restart, reverse or stop the walk according to the repeat count and mode. Each segment lasts its
 * longer axis distance divided by speed.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;
import java.util.TimerTask;

final class FMPathAnimation extends FMAnimation {

    /**
     * The coordinate passed is the same shared object every time and is overwritten on the next
     * tick. The call arrives on the timer thread.
     */
    public interface OnFMPathAnimationUpdateListener {
        /**
         * 路径动画更新回调
         *
         * @param coord 当前位置
         * @param angle 当前角度
         */
        void update(FMMapCoord coord, float angle);
    }
    private FMMapCoord fromPoint, toPoint;
    /**
     * 当前动画位置
     */
    private FMMapCoord currentPosition = new FMMapCoord();
    /**
     * 动画速度
     */
    private float speed;

    /**
     * fromValue and toValue are the angles at the segment's ends. normalizeAngle may shift one of
     * them by 360, so they can differ from the entries in values.
     */
    private double fromValue, toValue, deltaValue, deltaX, deltaY;

    /**
     * lastIndex is the final point index. index is the point where the current segment starts.
     * direction is 1 when walking forward and -1 when walking backward.
     */
    private int lastIndex, index, direction;
    /**
     * 动画路线点集合
     */
    private ArrayList<FMMapCoord> points = new ArrayList<>();

    private OnFMPathAnimationUpdateListener updateListener;
    private long segmentStartTime;
    /**
     * Holds one angle per point, read at the same index as points.
     */
    private double[] values = new double[0];

    FMPathAnimation(String pName) {
        super(pName);
    }

    @Override
    public void start() {
        if (mAnimating.get()) return;

        segmentStartTime = 0L;
        index = 0;
        direction = 1;
        // With no points or no angles, start returns before scheduling and leaves the flag clear.
        // Past this check the first segment reads point 1, so points needs at least two entries.
        if (points.isEmpty() || values.length == 0) return;

        lastIndex = points.size() - 1;
        fromPoint = points.get(index);
        toPoint = points.get(index + 1);
        fromValue = 0;
        toValue = values[index];
        // The duration in ms is the longer axis distance divided by speed, times 1000. For
        // example, from (0,0) to (30,40) at speed 20 it is 40/20*1000 = 2000 ms. A speed of zero
        // makes the quotient infinite, and the cast turns that into Long.MAX_VALUE.
        mDuration = (long) ((computeDistance() / speed) * 1000);
        FMLog.le("FMPathAnimation", "mDuration: " + mDuration);
        deltaX = toPoint.x - fromPoint.x;
        deltaY = toPoint.y - fromPoint.y;
        deltaValue = toValue - fromValue;
        deltaValue = normalizeAngle(deltaValue);
        mTask = new TimerTask() {
            @Override
            public void run() {
                update();
            }
        };
        // The flag is set before scheduling so that update's guard does not reject the first tick.
        mAnimating.set(true);
        // The first tick runs after mStartOffset ms, then every 30 ms on the shared daemon timer
        // thread.
        AnimatorTimer.getInstance().scheduleAtFixedRate(mTask, mStartOffset, 30);
        if (getOnFMAnimationListener() != null) {
            getOnFMAnimationListener().beforeAnimation(mName);
        }
    }

    @Override
    protected void update() {
        if ( ! isAnimating()) return;
        // The segment clock starts at the first tick, so the start delay is not counted in elapsed
        // time.
        if (0 == segmentStartTime) {
            segmentStartTime = System.currentTimeMillis();
        }
        long elapsed = System.currentTimeMillis() - segmentStartTime;

        // Runs before interpolation. If index has stepped past either end, it sets up a new
        // segment or stops, and this tick reports no frame.
        if (handleBounds()) return;
        if (elapsed <= mDuration) {
            currentPosition.x = mInterpolator.getInterpolatedValue(
                    elapsed, fromPoint.x, deltaX, mDuration);
            currentPosition.y = mInterpolator.getInterpolatedValue(
                    elapsed, fromPoint.y, deltaY, mDuration);
            double interpolatedValue = mInterpolator.getInterpolatedValue(
                    elapsed, fromValue, deltaValue, mDuration);
            float angle = (float) interpolatedValue;
            // On a backward walk the reported angle is negated.
            if (direction < 0) angle = -angle;
            if (null != updateListener) {
                updateListener.update(currentPosition, angle);
            }
        } else {
            // The segment's time is used up, so the walk steps index onto the segment's end point.
            fromValue = values[index];
            index += direction;
            // Advances only while the next point, index + direction, stays inside the list;
            // otherwise the index steps past the end point and the segment clock is reset, so the
            // next tick repeats or ends the walk.
            if ((index < lastIndex || direction <= 0)
                    && (index > 0 || direction >= 0)) {
                toValue = values[index];
                fromPoint = points.get(index);
                toPoint = points.get(index + direction);
                mDuration = (long) ((computeDistance() / speed) * 1000);
                FMLog.le("FMPathAnimation", "mDuration: " + mDuration);
                deltaX = toPoint.x - fromPoint.x;
                deltaY = toPoint.y - fromPoint.y;
                deltaValue = toValue - fromValue;
                deltaValue = normalizeAngle(deltaValue);
                segmentStartTime = System.currentTimeMillis();
            } else {
                // For example, with 3 points walking forward, after segment 1→2 index is 2, the
                // test above fails, and index becomes 3. On the next tick handleBounds sees 3 >
                // lastIndex and wraps the walk.
                index += direction;
                segmentStartTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void stop() {
        // stop does not check the flag, so afterAnimation fires on every call. When handleBounds
        // triggers the stop, that call runs on the timer thread.
        mAnimating.set(false);
        segmentStartTime = 0L;
        lastIndex = 0;
        index = 0;
        direction = 1;
        if (null != mTask) {
            mTask.cancel();
            // purge removes cancelled tasks from the shared timer's queue.
            AnimatorTimer.getInstance().purge();
            mTask = null;
        }
        if (getOnFMAnimationListener() != null) {
            getOnFMAnimationListener().afterAnimation(mName);
        }
    }

    @Override
    public void destroy() {
        // Empties both lists, so a later start returns at its empty check.
        this.values = new double[0];
        this.points.clear();
    }

    /**
     * Builds the segment from index toward index + direction and restarts the segment clock.
     * handleBounds calls it after placing index at an end point, so index + direction stays inside
     * the lists.
     */
    private void advanceSegment() {
        // trigger next segment
        fromPoint = points.get(index);
        toPoint = points.get(index + direction);
        fromValue = values[index];
        toValue = values[index + direction];
        mDuration = (long) ((computeDistance() / speed) * 1000);
        deltaX = toPoint.x - fromPoint.x;
        deltaY = toPoint.y - fromPoint.y;
        deltaValue = toValue - fromValue;
        deltaValue = normalizeAngle(deltaValue);
        segmentStartTime = System.currentTimeMillis();
    }

    /**
     * Rewinds to segment 0→1. The angle is taken from values[0], whereas start begins the first
     * angle at 0.
     */
    private void restartSegment() {
        index = 0;
        fromPoint = points.get(index);
        toPoint = points.get(index + 1);
        fromValue = values[index];
        toValue = values[index + 1];
        mDuration = (long) ((computeDistance() / speed) * 1000);
        deltaX = toPoint.x - fromPoint.x;
        deltaY = toPoint.y - fromPoint.y;
        deltaValue = toValue - fromValue;
        deltaValue = normalizeAngle(deltaValue);
        segmentStartTime = System.currentTimeMillis();
    }

    /**
     * For example, going from 350 to 10 gives a delta of -340, so fromValue becomes -10 and the
     * delta becomes 20. Going from 10 to 350 gives 340, so toValue becomes -10 and the delta
     * becomes -20. Both fields change in place, so callers set fromValue and toValue first.
     */
    private double normalizeAngle(double delta) {
        if (fromValue > 180 && delta < -180) {
            fromValue -= 360;
            delta = toValue - fromValue;
        }
        if (fromValue < 180 && delta > 180) {
            toValue -= 360;
            delta = toValue - fromValue;
        }
        return delta;
    }

    /**
     * Returns the larger of the two axis differences. For example, (0,0) to (3,-5) gives 5.
     */
    private double computeDistance() {
        double distanceX = Math.abs(toPoint.x - fromPoint.x);
        double distanceY = Math.abs(toPoint.y - fromPoint.y);
        return distanceX > distanceY ? distanceX : distanceY;
    }

    /**
     * Past the last point, RESTART mode starts again from point 0 going forward, and any other
     * mode walks back from the last point. Before point 0, the walk always resumes forward from
     * point 0. Each wrap uses one repeat; -1 wraps forever and 0 stops.
     */
    private boolean handleBounds() {
        // The return value of true tells update to skip interpolation on this tick.
        if (index > lastIndex) {
            // hit high bounds
            if (mRepeatMode == FMAnimationRepeatMode.RESTART) {
                direction = 1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    restartSegment();
                } else if (mRepeatCount == -1) {
                    restartSegment();
                } else {
                    stop();
                }
            } else {
                direction = -1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    index = lastIndex;
                    advanceSegment();
                } else if (mRepeatCount == -1) {
                    index = lastIndex;
                    advanceSegment();
                } else {
                    stop();
                }
            }
            return true;
        } else if (index < 0) {
            if (mRepeatMode == FMAnimationRepeatMode.RESTART) {
                direction = 1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    restartSegment();
                } else if (mRepeatCount == -1) {
                    restartSegment();
                } else {
                    stop();
                }
            } else {
                direction = 1;
                if (mRepeatCount > 0) {
                    mRepeatCount--;
                    index = 0;
                    advanceSegment();
                } else if (mRepeatCount == -1) {
                    index = 0;
                    advanceSegment();
                } else {
                    stop();
                }
            }
            return true;
        }
        return false;
    }
}
