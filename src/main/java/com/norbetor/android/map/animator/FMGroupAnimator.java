/*
 * Animates the position and alpha of one or more FMGroup targets. animateMove and animateAlpha
 * record start and end values and set effect bits; start schedules update on the shared timer at a
 * period taken from the map's frame time. Each tick interpolates by elapsed time and posts JniEase
 * calls for every target to the GL thread. cancel stops the task, resets the effect bits and
 * notifies the listener, so effects must be set up again before the next start.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * FMGroupAnimator是专门为{@link FMGroup}对象实现的属性动画，支持移动与透明度线性动画。
 *<p>可以通过{@link #setTarget}或{@link #setTargets}设置动画作用的FMGroup对象。
 */
public final class FMGroupAnimator extends FMAnimator {
	/**
	 * Volatile and only ever replaced, never changed in place, so GL-thread runnables iterating it
	 * are not affected by later setter calls.
	 */
	private volatile ArrayList<FMGroup> groups;
	// state is move
	protected MoveState mMd;
	// state is alpha
	protected PathState mAld;
	
	private OnFMAnimatorListener listener = null;
	
	/**
	 *构造FMGroupAnimator对象。
	 *@param map 地图对象。
	 */
	public FMGroupAnimator(FMMap map) {
		super(map);
		
		groups = new ArrayList<FMGroup>();
		// Defaults to a BounceInterpolator with STAGE_OUT and a 1000 ms duration.
		mInterpolator = new BounceInterpolator(FMInterpolator.STAGE_OUT);
		mDuration = 1000;
	}
	
	/**
	 * 设置移动线性动画，从动画起始坐标{@link FMMapCoord}移动到结束坐标{@link FMMapCoord}。
	 * @param fromCoord 移动动画起始坐标
	 * @param toCoord 移动动画结束坐标
	 * @return FMGroupAnimator对象
	 */
	public FMGroupAnimator animateMove(FMMapCoord fromCoord, FMMapCoord toCoord) {
		
		// Setup is ignored while running, so the values the timer thread reads do not change
		// mid-animation.
		if (isAnimating()) {
			return this;
		}
		
		mMd = new MoveState(ANIM_MOVE);
		mMd.startX = fromCoord.x;
		mMd.startY = fromCoord.y;
		// The z values are kept in spanX (from) and spanY (to); update interpolates between them
		// into deltaY.
		mMd.spanX = fromCoord.z;

		mMd.endX = toCoord.x;
		mMd.endY = toCoord.y;
		mMd.spanY = toCoord.z;

		mMd.currentX = mMd.startX;
		mMd.currentY = mMd.startY;
		mMd.deltaX = mMd.spanX;
		
		mCurrentState |= ANIM_MOVE;
		
		return this;
	}
	
	/**
	 * 设置透明度线性动画，需要从动画起始透明度值到结束透明度值。
	 * @param from 透明度起始值。
	 * @param to 透明度结束值。
	 * @return FMGroupAnimator对象
	 */
	public FMGroupAnimator animateAlpha(float from, float to) {
		if (isAnimating()) {
			return this;
		}
		
		mAld = new PathState(ANIM_ALPHA);
		mAld.startValue = from;
		mAld.endValue = to;
		mAld.currentValue = mAld.startValue;
		
		mCurrentState |= ANIM_ALPHA;
		
		return this;
	}
	
	// setter
	/**
	 * 设置动画的作用FMGroup对象，替换之前设置的对象。
	 * @param group 要作用的FMGroup对象。
	 * <p>当需要对多个FMGroup同时产生相同动画的时候，可以使用{@link #setTargets}方法。
	 * @return FMGroupAnimator对象
	 */
	public FMGroupAnimator setTarget(FMGroup group) {
		ArrayList<FMGroup> next = new ArrayList<FMGroup>();
		next.add(group);
		groups = next;
		return this;
	}
	
	/**
	 * 设置动画的作用对象集合ArrayList。当需要让多个FMGroup同时产生相同的动画时，可以使用{@link #setTargets}方法。
	 * 而多个FMGroup产生的动画不一致时，可以使用{@link FMGroupAnimatorSet}对象。
	 * @param newGroups FMGroup列表对象
	 * @return FMGroupAnimator对象
	 */
	public FMGroupAnimator setTargets(ArrayList<FMGroup> newGroups) {
		// Copies the caller's list, so later changes to it do not alter the targets.
		groups = new ArrayList<FMGroup>(newGroups);
		return this;
	}
	
	@Override
	protected void ready() {
	}
	
	/**
	 * 启动开始执行动画。未设置作用的FMGroup对象或动画正在执行时，不做处理。
	 * @see #update()
	 */
	@Override
	public void start() {
		if (groups.isEmpty()) {
			return;
		}
		
		if (isAnimating()) {
			return;
		}
		
		// 初始化线性动画定时器
		mTask = new TimerTask() {
			public void run() {
				update();
			}
		};
		
		// A zero start time makes the first tick stamp it, so the start offset delay is not
		// counted in elapsed time.
		mStartTime = 0;
		mAnimating.set(true);
		
		// 按照地图对象的帧时间确定定时器周期
		long totalTime = FMMath.clamp(mMap.getRender().getFrameTime(), 24, 30);
		
		FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset, totalTime);
		if (getOnFMAnimatorListener() != null) {
			getOnFMAnimatorListener().startAnimator(this);
		}
		
		FMLog.e("FMGroupAnimator", "Animator Start!!!");
		FMLog.e("FMGroupAnimator", "frame time: " + totalTime);
	}
	
	/**
	 * 在执行动画过程中，按照已执行时间与总时长对动画数值进行插值，超过总时长后结束动画。
	 * @see #start()
	 */
	@Override
	protected void update() {
		// Stops the animation when the map's view handle is 0.
		boolean isPause = mMap.getViewHandle() == 0;
		if (isPause) {
			cancel();
			return;
		}
		
		if (!isAnimating()) {
			return;
		}
		
		// 首次执行开始时间点
		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
		}
		
		// 已执行时间
		// The animation stops on time: the tick that reaches mDuration draws the end values, then
		// cancels.
		long elapsedTime = Math.min(System.currentTimeMillis() - mStartTime, mDuration);
		
		// 计算移动状态
		if ((mCurrentState & ANIM_MOVE) != 0) {
			
			// Arguments are time, start, change and duration; startX 10 and endX 30 give a change
			// of 20.
			mMd.nextX = mInterpolator.getXInterpolateValue(elapsedTime, 
					mMd.startX, mMd.endX - mMd.startX, 
					mDuration);
			
			mMd.nextY = mInterpolator.getYInterpolateValue(elapsedTime,
					mMd.startY, mMd.endY - mMd.startY, 
					mDuration);
			
			mMd.deltaY = mInterpolator.getZInterpolateValue(elapsedTime,
					mMd.spanX, mMd.spanY - mMd.spanX, 
					mDuration);
			
			// The runnable reads mMd when it runs on the GL thread, not when it is posted.
			mMap.batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					for (FMGroup group : groups) {
						JniEase.move(group.getHandle(), (float)mMd.nextX, (float)mMd.nextY, (float)mMd.deltaY);
					}
					mMap.updateMap();
				}
			});
			
			mMd.currentX = mMd.nextX;
			mMd.currentY = mMd.nextY;
			mMd.deltaX = mMd.deltaY;
		}
		// Alpha uses the X channel of the interpolator.
		if ((mCurrentState & ANIM_ALPHA) != 0) {
			mAld.currentValue = mInterpolator.getXInterpolateValue(elapsedTime,
					mAld.startValue, mAld.endValue - mAld.startValue, mDuration);
			
			mMap.batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					for (FMGroup group : groups) {
						JniEase.alpha(group.getHandle(), (float)mAld.currentValue);
					}
					mMap.updateMap();
				}
			});
		}
		mMap.updateMap();
		if (elapsedTime >= mDuration) {
			cancel();
		}
	}

	
	/**
	 * 取消执行动画。
	 */
	@Override
	public void cancel() {
		// Runs on every call, even if not animating, so endAnimator fires on pause, on timeout and
		// on an explicit cancel.
		mCurrentState = ANIM_NONE;
		mAnimating.set(false);
		mStartTime = 0;
		
		if(null != mTask) {
			mTask.cancel();
			FMAnimatorTimer.getTimer().purge();
			mTask = null;
		}
		
		if (getOnFMAnimatorListener() != null) {
			getOnFMAnimatorListener().endAnimator(this);
		}
	}
	
	/**
	 * 设置动画执行时间。默认执行时间为1s。
	 * @param durationTime 时间参数，单位毫秒。
	 * @return FMGroupAnimator对象。
	 */
	public FMGroupAnimator setDurationTime(long durationTime){
		mDuration = durationTime;
		return this;
	}
	
	/**
	 * 清空设置的FMGroup对象。
	 */
	@Override
	public void clear() {
		// Only the targets are dropped; the effect values and bits stay, and start does nothing
		// until new targets are set.
		groups = new ArrayList<FMGroup>();
	}
	
	/**
	 * 设置一个动画状态监听对象{@link OnFMAnimatorListener}。
	 * 监听动画启动和动画执行完毕的状态。
	 * @param listener 动画监听事件。
	 */
	public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 获得动画监听结果对象。
	 * @return OnFMAnimatorListener对象
	 */
	public OnFMAnimatorListener getOnFMAnimatorListener() {
		return this.listener;
	}
	
	/**
	 * 取消已设置的动画监听。
	 */
	public void cancelListener() {
		this.listener = null;
	}
}
