package com.norbetor.android.map.event;

import android.view.MotionEvent;

/**
 * 手势监听接口类
 */
public interface FMGestureHandler
{
	/**
	 * 可以重写对手势事件进行监听
	 */
	boolean onGesture(FMGesture fmGesture, Object src, MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY, float distanceX2, float distanceY2);
}
