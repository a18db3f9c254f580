/*
 * Animates one map node on a shared timer. A location marker can move in a straight line between
 * two map coordinates, and an image marker can rise or fall in height. Builder-style setters set
 * the target, path, height, duration, delay and repeats before start. start schedules update at a
 * period tied to the render frame time. Each update interpolates by elapsed time and redraws the
 * map. cancel stops the task, snaps a move to its end point and notifies the listener.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.map.marker.FMNode;
import com.norbetor.android.map.style.FMImageMarkerStyle;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.TimerTask;

public class FMNodeAnimator extends FMAnimator {

	public FMNodeAnimator(FMMap map) {
		super(map);
		// Defaults are cubic easing and a one-second cycle.
		mInterpolator = new FMCubicInterpolator(2);
		mDuration = 1000L;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	//
	// Public Methods
	//
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 类型(移动)
	 * 
	 * @param endHeight
	 * @return FMNodeAnimator
	 */
	public FMNodeAnimator moveOnZAxis(float endHeight) {
		this.endHeight = endHeight;
		return this;
	}

	/**
	 * 类型(移动)
	 * 
	 * @param from
	 *            起始点
	 * @param to
	 *            终点
	 */
	public FMNodeAnimator move(FMMapCoord from, FMMapCoord to) {
		// A running animation is stopped first, which snaps the previous move to its end point,
		// before the new path replaces it.
		if (isAnimating()) {
			cancel();
		}
		moveParams = new MoveState(ANIM_MOVE);
		moveParams.startX = from.x;
		moveParams.startY = from.y;
		moveParams.endX = to.x;
		moveParams.endY = to.y;

		moveParams.currentX = moveParams.startX;
		moveParams.currentY = moveParams.startY;

		// The move flag is never cleared, so later runs keep interpolating the latest path.
		mCurrentState |= ANIM_MOVE;
		return this;
	}

	/**
	 * 设置动画的重复次数
	 */
	public FMNodeAnimator setRepeatCount(int repeatCount) {
		// A positive count adds that many cycles after the first, so 2 gives three runs. -1
		// repeats until cancel, and 0 or other negative values run once.
		mRepeatCount = repeatCount;
		return this;
	}

	/**
	 * 设置动画重复的模式
	 */
	public FMNodeAnimator setRepeatMode(int mode) {
		// Values below -1 are rejected. REVERSE swaps the heights between cycles, and any other
		// accepted value restarts from the start height.
		if (mode < -1) {
			throw new IllegalArgumentException("mode is error!");
		}
		mRepeatMode = mode;
		return this;
	}

	/**
	 * 设置delay启动
	 */
	public FMNodeAnimator setStartDelay(long startOffset) {
		mStartOffset = startOffset;
		return this;
	}

	/** 设置动画时长 */
	public FMNodeAnimator setDurationTime(long duration) {
		mDuration = duration;
		return this;
	}

	/**
	 * Waits until the target has a native handle, because update moves the target through it.
	 * update skips its ticks until then, so the timer thread is not blocked.
	 */
	@Override
	protected void ready() {
		// 等待目标句柄创建完成
		FMNode node = target;
		while (node != null && node.getHandle() == 0l)
			;
	}

	@Override
	public void start() {
		if (target == null) {
			throw new NullPointerException("target can't be null! ");
		}

		if (isAnimating()) {
			return;
		}

		// Height animates only when a nonzero end height was set. The start height is then read
		// from the target's style, which must be an FMImageMarkerStyle or the cast fails.
		heightAnimating = endHeight != 0;
		if (endHeight != 0) {
			startHeight = ((FMImageMarkerStyle) target.getStyle())
					.getCustomHeightOffset();
			currentHeight = startHeight;
		}

		mTask = new TimerTask() {

			@Override
			public void run() {
				update();
			}
		};

		// A zero start time makes the first real tick record the start, so the start delay and
		// ticks skipped while waiting for the handle do not count toward the duration.
		mStartTime = 0;

		mAnimating.set(true);

		// The tick period follows the render frame time clamped to 24–30 ms, so 16 ms gives 24 and
		// 40 ms gives 30.
		long delay = FMMath.clamp(mMap.getRender().getFrameTime(), 24L, 30L);
		FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset,
				delay);

		if (getOnFMAnimatorListener() != null) {
			getOnFMAnimatorListener().startAnimator(this);
		}

		FMLog.e("FMNodeAnimator", "Animator Start!!!");
		FMLog.e("FMNodeAnimator", "frame time: " + delay);

	}

	/**
	 * This position object is reused every tick instead of being allocated each time.
	 */
	FMMapCoord currentPosition = new FMMapCoord();

	@Override
	protected void update() {

		// Ticks that are still queued after cancel exit at once.
		if (!mAnimating.get()) {
			return;
		}

		// Skip this tick until the target exists and has a native handle.
		FMNode node = target;
		if (node == null || node.getHandle() == 0l) {
			return;
		}

		// The handle is known to be nonzero here, so ready returns immediately.
		ready();

		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
		}

		// Elapsed time is capped at the duration so the last tick draws the exact end values. For
		// example, 1040 ms elapsed with a 1000 ms duration counts as 1000.
		long currentTime = Math.min(System.currentTimeMillis() - mStartTime, mDuration);

		if (heightAnimating) {
			// updateHeight takes a change, not an absolute height, so only the step from the
			// previous height is applied. Going from 0 toward 10, reaching z = 4 after
			// currentHeight 3 moves the marker by 1.
			float z = (float) mInterpolator.getXInterpolateValue(currentTime,
					startHeight, endHeight - startHeight, mDuration);
			if (target instanceof FMImageMarker) {
				((FMImageMarker) target).updateHeight(z - currentHeight);
			}
			currentHeight = z;
		}

		if ((mCurrentState & ANIM_MOVE) != 0) {
			// The interpolator receives the start, the total change and the duration. A move from
			// 0 to 100 passes a change of 100.
			currentPosition.x = (float) mInterpolator.getXInterpolateValue(
					currentTime, moveParams.startX, moveParams.endX - moveParams.startX,
					mDuration);
			currentPosition.y = (float) mInterpolator.getYInterpolateValue(
					currentTime, moveParams.startY, moveParams.endY - moveParams.startY,
					mDuration);

			if (target instanceof FMLocationMarker) {
				((FMLocationMarker) target).updatePosition(
						((FMLocationMarker) target).getGroupId(),
						currentPosition);
			}
		}

		// A released map view ends the animation instead of redrawing.
		if (mMap.getViewHandle() == 0) {
			cancel();
			return;
		}
		mMap.updateMap();

		// At the duration, the cycle ends once its end values are drawn. The repeat count decides
		// between restarting and cancelling.
		if (currentTime >= mDuration) {
			if (mRepeatCount > 0) {
				mRepeatCount--;
				restartCycle();
			} else if (mRepeatCount == -1) {
				restartCycle();
			} else {
				cancel();
			}
		}
	}

	@Override
	public void cancel() {
		mAnimating.set(false);
		mStartTime = 0;

		// A location marker is snapped to the move's end point, even when the animation is
		// cancelled early.
		if (moveParams != null && target != null) {
			currentPosition.x = moveParams.endX;
			currentPosition.y = moveParams.endY;
			if (target instanceof FMLocationMarker) {
				((FMLocationMarker) target)
						.updatePosition(
								((FMLocationMarker) target).getGroupId(),
								currentPosition);
			}
		}

		if (mTask != null) {
			mTask.cancel();
			// purge removes the cancelled task from the shared timer's queue.
			FMAnimatorTimer.getTimer().purge();
			mTask = null;
		}

		if (getOnFMAnimatorListener() != null) {
			getOnFMAnimatorListener().endAnimator(this);
		}

	}

	@Override
	public void clear() {
		// Only the target is dropped. A running task keeps firing, but update skips while the
		// target is null.
		target = null;
	}

	/** 设置目标标注点 */
	public FMNodeAnimator setTarget(FMNode target) {
		// Changing the target stops a running animation, so the old target is snapped and the
		// listener is told.
		if (this.mAnimating.get()) {
			this.cancel();
		}
		this.target = target;
		return this;
	}

	public FMNode getTarget() {
		return target;
	}

	/**
	 * The reset start time also sends the move path back to its start point.
	 */
	private void restartCycle() {
		mStartTime = System.currentTimeMillis();
		// In REVERSE mode the height endpoints swap, so the next cycle runs back. Otherwise the
		// marker is moved back by the whole height change so the cycle replays from its start
		// height.
		if (mRepeatMode == REVERSE) {
			float temp = startHeight;
			startHeight = endHeight;
			endHeight = temp;
		} else if (target instanceof FMImageMarker) {
			((FMImageMarker) target).updateHeight(startHeight - endHeight);
		}

		currentHeight = startHeight;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	// //////////////////////////////////////////////////////////////////////////////////////////
	/** startHeight */
	float startHeight;
	/** endHeight */
	float endHeight;
	/** whether height animates in the current run */
	boolean heightAnimating;

	/** 目标标记点 */
	private FMNode target;
	/** 当前高度 */
	float currentHeight;

	MoveState moveParams;

	private OnFMAnimatorListener listener = null;

	public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
		this.listener = listener;
	}

	public OnFMAnimatorListener getOnFMAnimatorListener() {
		return this.listener;
	}

	public void cancelListener() {
		this.listener = null;
	}
}
