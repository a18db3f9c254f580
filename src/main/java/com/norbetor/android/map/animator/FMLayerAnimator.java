/*
 * Animates the x, y and z scale of one or more map layers. Callers set per-axis start and end
 * scales, choose the target layers, a duration and a delay, and then call start. start schedules
 * update on the shared FMAnimatorTimer at a fixed rate. Each tick eases the scales, applies them
 * to every target through the map's layer proxy and redraws the map. The animation cancels once
 * the duration has passed or the map's view handle is 0. The axis setters do nothing while an
 * animation is running.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.layer.FMLayer;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * 图层的动画器
 *
 */
final class FMLayerAnimator extends FMAnimator {
	static final String TAG = "FMLayerAnimator";
	/**
	 * Every requested scale is clamped to these bounds; a request of 2.0 becomes 1, and 0.05
	 * becomes 0.1.
	 */
	static final float MAX_SCALE = 1;
	static final float MIN_SCALE = 0.1f;

	/**
	 * The layers that each tick scales together; setTarget and setTargets replace this list rather
	 * than add to it.
	 */
	private ArrayList<FMLayer> mHandleList = new ArrayList<FMLayer>();

	protected FMAnimLayerScaleData mLsd;
	private OnFMAnimatorListener listener = null;

	/**
	 * 初始化
	 *
	 * @param map
	 *            FMMap的实例引用
	 */
	public FMLayerAnimator(FMMap map) {
		super(map);
		// Stage 1 selects the ease-out cubic curve.
		mInterpolator = new FMCubicInterpolator(1);
		mLsd = new FMAnimLayerScaleData(ANIM_SCALE);
	}

	/**
	 * 设置x轴向上的缩放
	 *
	 * @param startXAxisScale
	 *            起始缩放比
	 * @param endXAxisScale
	 *            结束缩放比
	 * @return
	 */
	public FMLayerAnimator animateZoomXAxis(double startXAxisScale,
			double endXAxisScale) {
		if (isAnimating()) {
			return this;
		}
		// Marks scaling as active so that update applies it. Axes not set this time keep the
		// values mLsd last held, which start as 1 to 1.
		mCurrentState |= ANIM_SCALE;
		// 最小不能小于范围的0.1
		startXAxisScale = FMMath.clamp(startXAxisScale, MIN_SCALE, MAX_SCALE);
		endXAxisScale = FMMath.clamp(endXAxisScale, MIN_SCALE, MAX_SCALE);
		mLsd.fromXAxisScale = startXAxisScale;
		mLsd.toXAxisScale = endXAxisScale;
		return this;
	}

	/**
	 * 设置y轴向上的缩放
	 *
	 * @param startYAxisScale
	 *            起始缩放比
	 * @param endYAxisScale
	 *            结束缩放比
	 * @return
	 */
	public FMLayerAnimator animateZoomYAxis(double startYAxisScale,
			double endYAxisScale) {
		if (isAnimating()) {
			return this;
		}

		mCurrentState |= ANIM_SCALE;
		// 最小不能小于范围的0.1
		startYAxisScale = FMMath.clamp(startYAxisScale, MIN_SCALE, MAX_SCALE);
		endYAxisScale = FMMath.clamp(endYAxisScale, MIN_SCALE, MAX_SCALE);
		mLsd.fromYAxisScale = startYAxisScale;
		mLsd.toYAxisScale = endYAxisScale;
		return this;
	}

	/**
	 * 设置z轴向上的缩放
	 *
	 * @param startZAxisScale
	 *            起始缩放比
	 * @param endZAxisScale
	 *            结束缩放比
	 * @return
	 */
	public FMLayerAnimator animateZoomZAxis(double startZAxisScale,
			double endZAxisScale) {
		if (isAnimating()) {
			return this;
		}
		mCurrentState |= ANIM_SCALE;
		// 最小不能小于范围的0.1
		startZAxisScale = FMMath.clamp(startZAxisScale, MIN_SCALE, MAX_SCALE);
		endZAxisScale = FMMath.clamp(endZAxisScale, MIN_SCALE, MAX_SCALE);
		mLsd.fromZAxisScale = startZAxisScale;
		mLsd.toZAxisScale = endZAxisScale;
		return this;
	}

	/**
	 * 设置目标图层
	 *
	 * @param layer
	 * @return
	 */
	public FMLayerAnimator setTarget(FMLayer layer) {
		mHandleList.clear();
		mHandleList.add(layer);
		return this;
	}

	/**
	 * 设置目标图层数组
	 *
	 * @param layerList
	 * @return
	 */
	public FMLayerAnimator setTargets(ArrayList<FMLayer> layerList) {
		mHandleList.clear();
		mHandleList.addAll(layerList);
		return this;
	}

	/**
	 * 设置延迟开始
	 *
	 * @param startDelayTime
	 */
	public FMLayerAnimator setStartDelay(long startDelayTime) {
		this.mStartOffset = startDelayTime;
		return this;
	}

	@Override
	protected void ready() {
		boolean r = false;
		for (FMLayer layer : mHandleList) {
			if (layer.getLayerHandle() == 0) {
			}
		}
	}

	@Override
	public void start() {
		// A start with no targets, or a start during a running animation, is ignored rather than
		// restarting anything.
		if (mHandleList.isEmpty()) {
			return;
		}
		if (isAnimating()) {
			return;
		}
		// A new TimerTask is created for each run, because a cancelled TimerTask cannot be
		// scheduled again.
		mTask = new TimerTask() {
			@Override
			public void run() {
				FMLayerAnimator.this.update();
			}
		};
		// A value of 0 means not yet started; the first update records the real time, so the start
		// delay is not counted as elapsed time.
		mStartTime = 0;
		mAnimating.set(true);
		long frameTime = mMap.getRender().getFrameTime();
		// The tick period follows the render frame time but is kept within 24 to 30 ms; for
		// example, a 16 ms frame time gives 24.
		frameTime = FMMath.clamp(frameTime, 24L, 30L);
		FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset,
				frameTime);

		if (this.getOnFMAnimatorListener() != null) {
			this.getOnFMAnimatorListener().startAnimator(this);
		}
		FMLog.e(TAG, "Animator Start!!!");
		FMLog.e(TAG, "frame time: " + frameTime);
	}

	@Override
	protected void update() {
		// map任务停止或视图被销毁
		if (mMap.getViewHandle() == 0) {
			cancel();
			return;
		}

		if (!isAnimating()) {
			return;
		}
		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
		}

		// Once the duration has passed, this tick applies the end scale and then cancels.
		long goingTime = Math.min(System.currentTimeMillis() - mStartTime, mDuration);

		if ((mCurrentState & ANIM_SCALE) != 0) {
			// Each axis passes the elapsed time, its start value, and end minus start as the
			// delta; for example, scaling from 1 to 0.5 gives a delta of -0.5.
			double cxScale = mInterpolator.getXInterpolateValue(goingTime,
					mLsd.fromXAxisScale, mLsd.toXAxisScale
							- mLsd.fromXAxisScale, mDuration);
			double cyScale = mInterpolator.getYInterpolateValue(goingTime,
					mLsd.fromYAxisScale, mLsd.toYAxisScale
							- mLsd.fromYAxisScale, mDuration);
			double czScale = mInterpolator.getZInterpolateValue(goingTime,
					mLsd.fromZAxisScale, mLsd.toZAxisScale
							- mLsd.fromZAxisScale, mDuration);
			this.mMap.getFMLayerProxy().zoom(mHandleList, cxScale, cyScale,
					czScale);
		}
		mMap.updateMap();
		if (goingTime >= mDuration) {
			cancel();
		}
	}

	/**
	 * 设置动画时间
	 *
	 * @param time
	 */
	public FMLayerAnimator setDurationTime(long time) {
		// This is also the interpolator's total time; with 0, the first tick is also the last.
		mDuration = time;
		return this;
	}

	@Override
	public void cancel() {
		// Clears every state flag, so the next run needs an axis setter called again before it
		// scales anything. The values in mLsd are kept.
		mCurrentState = ANIM_NONE;
		mAnimating.set(false);
		mStartTime = 0;
		if (mTask != null) {
			mTask.cancel();
			FMAnimatorTimer.getTimer().purge();
			mTask = null;

		}
		// endAnimator is called on every cancel, whether the run finished, the view went away, or
		// cancel was called directly.
		if (this.getOnFMAnimatorListener() != null) {
			this.getOnFMAnimatorListener().endAnimator(this);
		}
	}

	@Override
	public void clear() {
		mHandleList.clear();
	}

	/**
	 * 设置动画器监听对象
	 *
	 * @param listener
	 */
	public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取动画器监听
	 *
	 * @return
	 */
	public OnFMAnimatorListener getOnFMAnimatorListener() {
		return listener;
	}

	/**
	 * 取消监听对象
	 */
	public void cancelListener() {
		this.listener = null;
	}
}
