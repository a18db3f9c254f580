/*
 * Defines the state shared by the map animators: effect bit flags combined in mCurrentState,
 * timing (duration, start offset, start time), repeat settings, the scheduled TimerTask, the
 * interpolator and an atomic animating flag. Subclasses fill in ready, start, update, cancel and
 * clear; the shown ones set the flag in start and clear it in cancel.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FMAnimator {
	/** 默认状态 **/
	protected static final int ANIM_NONE = 0x00000000;
	/** 移动 **/
	protected static final int ANIM_MOVE = 0x00000001;
	/** 缩放 **/
	protected static final int ANIM_SCALE = 0x00000002;
	/** 旋转 **/
	protected static final int ANIM_ROTATE = 0x00000004;
	/** 欧拉角 **/
	protected static final int ANIM_TILT = 0x00000008;
	/** 惯性 **/
	protected static final int ANIM_FLING = 0x00000010;
	/** 透明度 **/
	protected static final int ANIM_ALPHA = 0x00000020;
	
	/** 线性动画器状态 **/
	protected volatile int mCurrentState;
	/** 动画持续时间 **/
	protected long mDuration;
	/** 启动延时 **/
	protected long mStartOffset;
	/** 开始时间 **/
	protected long mStartTime;
	/** 地图对象 **/
	protected FMMap mMap;
	
	/** 动画重复次数 **/
	protected int mRepeatCount;
	/** 动画重复方式 **/
	protected int mRepeatMode;
	
	/** 时间定时器 **/
	protected TimerTask mTask;
	/** 插值器 **/
	protected FMInterpolator mInterpolator;
	
	/** 是否在动画状态 */
	protected AtomicBoolean mAnimating;

	
	protected FMAnimator(FMMap map){
		mCurrentState = ANIM_NONE;
		mDuration = 1000;
		mRepeatCount = 0;
		mRepeatMode = RESTART;
		mAnimating = new AtomicBoolean(false);
		
		mMap = map;
	}
	
	/**
	 * 动画重复方式:从头开始执行
	 */
	public static final int RESTART = 0x00000001;
	/**
	 * 动画重复方式:回退执行
	 */
	public static final int REVERSE = 0x00000002;
	/**
	 * 动画作用次数
	 */
	public static final int INFINITE = -1;
	

	protected abstract void ready();
	public abstract void start();
	/**
	 * 子类可以根据需求进行不同的更新操作
	 */
	protected abstract void update();
	public abstract void cancel();
	public abstract void clear();//清空对象及时间生成器
	
	/**
	 * Backed by an AtomicBoolean, so the caller's thread and the timer thread read the same value.
	 */
	public final boolean isAnimating(){
		return mAnimating.get();
	}
	

}
