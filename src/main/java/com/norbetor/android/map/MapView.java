/*
 * Turns touch input into map movement. Each event goes to a GestureDetector whose
 * FMGestureListener handles taps, double taps, drags and flings, while two-finger events are
 * measured separately for zoom, rotation and tilt. Every movement becomes an FMTask batched onto
 * the GL thread, followed by updateMap and a MAP_CHANGE message. A fling's velocity is held until
 * the finger lifts, and mSceneAnimation then replays it frame by frame through
 * updateAnimationFrame. Subclasses must set map, gestureDetector and the controllers before touch
 * or lifecycle calls arrive, since those paths use them without null checks.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbetor.android.map.animator.FMAnimation;
import com.norbetor.android.map.animator.FMValueAnimation;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.marker.FMNode;

/**
 * 地图视图基类，{@link FMMapView}（GLSurfaceView）与{@link FMTextureView}（TextureView）共用。
 * 子类构造时创建FMMap、手势识别与各项开关。
 */
public abstract class MapView extends RelativeLayout implements FMAnimation.OnFMAnimationListener {

	protected FMMap map;
	protected GestureDetector gestureDetector;
	/**
	 * Only its gesture-animation switch is read, when the finger lifts.
	 */
	protected FMAnimatorEnableController animatorStatues;
	protected FMMapGestureEnableController mapGestureStatues;
	/**
	 * Decides whether picked nodes are offered to dispatchGesture before the map listeners.
	 */
	protected FMLayerGestureEnableController layerStatues;
	/**
	 * 手势惯性动画
	 */
	protected FMValueAnimation mSceneAnimation;
	/**
	 * onFling记录的速度，抬起时用于惯性动画
	 */
	private FMScreenCoord flingVelocity;
	/**
	 * 上一个双指事件的两指间距、两指连线角度与两指的y，不是两指时为null
	 */
	private float[] twoFingers;

	/**
	 * map, the detector and the controllers stay null until the subclass assigns them.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 获取地图控制器
	 */
	public FMMap getFMMap() {
		return map;
	}

	/**
	 * 获取地图手势开关
	 */
	public FMMapGestureEnableController getFMMapGestureEnableController() {
		return mapGestureStatues;
	}

	/**
	 * 停止正在执行的手势惯性动画
	 */
	public void stopGestureAnimation() {
		if (mSceneAnimation != null) {
			mSceneAnimation.stop();
		}
	}

	/**
	 * 移除添加在地图视图上的其他视图，只保留地图的绘制视图
	 */
	public void clearView() {
		stopGestureAnimation();
		// Children are walked from the end, so removing one does not shift the indices still to
		// visit; the GL view and the texture view are kept.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != map.getGLView() && getChildAt(i) != map.getTextureView()) {
				removeViewAt(i);
			}
		}
	}

	/**
	 * 添加到地图视图上的组件（实现FMObserver的控件）注册为地图的组件观察者
	 */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Children added before map is assigned are not registered.
		if (map != null) {
			map.registerComponentObserver(child);
		}
	}

	/**
	 * 在Activity的onResume中调用
	 */
	public void onResume() {
		if (map.getGLView() != null) {
			map.getGLView().onResume();
		}
		// The GL view resumes before the map; onPause only pauses the GL view and makes no call
		// into map.
		map.onResume();
	}

	/**
	 * 在Activity的onPause中调用
	 */
	public void onPause() {
		if (map.getGLView() != null) {
			map.getGLView().onPause();
		}
	}

	/**
	 * 在Activity的onDestroy中调用，释放地图
	 */
	public void onDestroy() {
		// The inertia animation stops first, so no further frame moves a map that is being
		// released.
		stopGestureAnimation();
		map.onDestroy();
	}

	/**
	 * 触摸事件交给手势识别，两指时另行缩放、旋转、倾斜；抬起时按onFling记录的速度执行惯性动画
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new touch cancels any running fling and forgets the old velocity, so only a fling from
		// this touch can animate when the finger lifts.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			stopGestureAnimation();
			flingVelocity = null;
		}
		gestureDetector.onTouchEvent(event);
		// Any other pointer count clears the two-finger baseline, so the next two-finger event
		// only records a new baseline.
		if (event.getPointerCount() == 2) {
			onTwoFingers(event);
		} else {
			twoFingers = null;
		}
		// GestureDetector calls onFling while handling this same ACTION_UP, so flingVelocity is
		// already set by the time this check runs.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && flingVelocity != null
				&& mapGestureStatues.isEnableMapGesture() && mapGestureStatues.isEnableMapSwipe()
				&& animatorStatues.isEnableGestureAnimating()) {
			// Starts at the lift point, using the recorded velocity in pixels per second.
			mSceneAnimation.ofFlying(new FMScreenCoord(event.getX(), event.getY()), flingVelocity).start();
		}
		// Always consumes the event, so later events of the gesture keep arriving.
		return true;
	}

	/**
	 * 在GL线程中将地图从屏幕点start平移到end
	 */
	private void moveMap(FMScreenCoord start, FMScreenCoord end) {
		// The task carries screen points; updateMap and the MAP_CHANGE message follow every move.
		FMTask.FMTaskMoving task = new FMTask.FMTaskMoving(map);
		task.setStart(start);
		task.setEnd(end);
		map.batchExecuteInGLThread(task);
		map.updateMap();
		map.messageHandler.sendEmptyMessage(FMMap.MAP_CHANGE);
	}

	/**
	 * 双指：间距的变化缩放，角度的变化旋转，两指一同上下移动倾斜地图
	 */
	private void onTwoFingers(MotionEvent e) {
		// Vector from pointer 0 to pointer 1.
		float dx = e.getX(1) - e.getX(0), dy = e.getY(1) - e.getY(0);
		float[] last = twoFingers;
		// Records the distance, the angle in radians and both y values; on ACTION_POINTER_UP the
		// baseline is cleared, so the lifting event moves nothing.
		twoFingers = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? null
				: new float[]{(float) Math.hypot(dx, dy), (float) Math.atan2(dy, dx), e.getY(0), e.getY(1)};
		// The first two-finger event only records a baseline.
		if (last == null || twoFingers == null || !mapGestureStatues.isEnableMapGesture()) {
			return;
		}
		// Scale is the ratio of distances: fingers going from 200 px to 300 px apart give 1.5. A
		// zero previous distance is skipped, so there is no division by zero.
		if (mapGestureStatues.isEnableMapScale() && last[0] > 0) {
			FMTask.FMTaskZooming task = new FMTask.FMTaskZooming(map);
			task.setScale(twoFingers[0] / last[0]);
			map.batchExecuteInGLThread(task);
		}
		if (mapGestureStatues.isEnableMapRotate()) {
			FMTask.FMTaskRotating task = new FMTask.FMTaskRotating(map);
			// IEEEremainder wraps the difference into [-π, π]. Crossing the atan2 seam from 3.1 to
			// -3.1 rad gives last minus current = 6.2, which wraps to about -0.083 rad instead of
			// almost a full turn.
			task.setRotateRad((float) Math.IEEEremainder(last[1] - twoFingers[1], 2 * Math.PI));
			map.batchExecuteInGLThread(task);
		}
		float up0 = twoFingers[2] - last[2], up1 = twoFingers[3] - last[3];
		// Tilts only when both fingers moved the same vertical way, which makes the product
		// positive; opposite or zero motion does nothing.
		if (mapGestureStatues.isEnableMapTilt() && up0 * up1 > 0) {
			FMTask.FMTaskTilting task = new FMTask.FMTaskTilting(map);
			// The summed vertical motion is scaled so that one view height equals π/4. Both
			// fingers moving down 50 px on a 1000 px view give π/4 × 100/1000 ≈ 0.0785 rad.
			task.setTiltRad((float) (Math.PI / 4 * (up0 + up1) / getHeight()));
			map.batchExecuteInGLThread(task);
		}
		map.updateMap();
		map.messageHandler.sendEmptyMessage(FMMap.MAP_CHANGE);
	}

	/**
	 * 单击、长按：拾取罗盘或地图元素，未被图层处理时回调地图监听
	 */
	private void onTap(FMGesture g, MotionEvent e) {
		// Picks on the calling thread at the touch position.
		Object picked = map.pick(e.getX(), e.getY());
		// A single tap on the compass goes only to the compass listener and never to the map click
		// listener; a long press on the compass falls through.
		if (g == FMGesture.SINGLETAP && picked instanceof FMCompass) {
			if (map.getOnFMCompassListener() != null) {
				map.getOnFMCompassListener().onCompassClick();
			}
			return;
		}
		// Layer dispatch needs both the layer master switch and the switch for this kind of
		// gesture.
		boolean layerEnabled = layerStatues.isEnableLayerGesture() && (g == FMGesture.SINGLETAP
				? layerStatues.isEnableLayerSingleTap() : layerStatues.isEnableLayerLongPress());
		// Only an FMNode is offered to the layer; when dispatchGesture returns true, the map
		// listeners are skipped.
		if (picked instanceof FMNode && layerEnabled && map.dispatchGesture(g, picked, e, null, 0, 0, 0, 0)) {
			return;
		}
		if (g == FMGesture.SINGLETAP && map.getOnMapClickListener() != null) {
			map.getOnMapClickListener().onMapClick(e.getX(), e.getY());
		} else if (g == FMGesture.LONGPRESS && map.getOnMapLongPressListener() != null) {
			map.getOnMapLongPressListener().onMapLongPress(e.getX(), e.getY());
		}
	}

	@Override
	public void beforeAnimation(String animationName) {
	}

	/**
	 * 手势惯性动画帧：按前后两帧的屏幕坐标平移地图
	 */
	@Override
	public void updateAnimationFrame(String animationName, Object start, Object end) {
		// Start and end are consecutive positions of the inertia animation, so each frame moves
		// the map between them.
		moveMap((FMScreenCoord) start, (FMScreenCoord) end);
	}

	@Override
	public void afterAnimation(String animationName) {
	}

	/**
	 * 地图手势监听
	 */
	protected class FMGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Only the single-tap switch is checked here, not the master gesture switch;
			// confirmation comes after the double-tap timeout, so a double tap does not also count
			// as a single tap.
			if (mapGestureStatues.isEnableMapSingleTap()) {
				onTap(FMGesture.SINGLETAP, e);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mapGestureStatues.isEnableMapLongPress()) {
				onTap(FMGesture.LONGPRESS, e);
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mapGestureStatues.isEnableMapGesture() && mapGestureStatues.isEnableMapDoubleTap()) {
				map.zoomIn();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Dragging is limited to one finger, so two-finger motion goes only through
			// onTwoFingers.
			if (mapGestureStatues.isEnableMapGesture() && mapGestureStatues.isEnableMapDrag()
					&& e2.getPointerCount() == 1) {
				// distanceX and distanceY are the previous position minus the current one, so
				// adding them back recovers the previous point. Moving from (100,100) to (90,110)
				// gives distances (10,-10), and the start point is again (100,100).
				moveMap(new FMScreenCoord(e2.getX() + distanceX, e2.getY() + distanceY),
						new FMScreenCoord(e2.getX(), e2.getY()));
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only stored here; onTouchEvent starts the inertia after this returns, during the
			// same ACTION_UP.
			flingVelocity = new FMScreenCoord(velocityX, velocityY);
			return true;
		}
	}
}
