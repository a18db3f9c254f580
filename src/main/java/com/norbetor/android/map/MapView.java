package com.norbetor.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbetor.android.map.animator.FMAnimation;
import com.norbetor.android.map.animator.FMValueAnimation;

/**
 * 地图视图基类，{@link FMMapView}（GLSurfaceView）与{@link FMTextureView}（TextureView）共用。
 * 子类构造时创建FMMap、手势识别与各项开关。
 */
public abstract class MapView extends RelativeLayout implements FMAnimation.OnFMAnimationListener {

	protected FMMap map;
	protected GestureDetector gestureDetector;
	protected FMAnimatorEnableController animatorStatues;
	protected FMMapGestureEnableController mapGestureStatues;
	protected FMLayerGestureEnableController layerStatues;
	/**
	 * 手势惯性动画
	 */
	protected FMValueAnimation mSceneAnimation;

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
		stopGestureAnimation();
		map.onDestroy();
	}

	@Override
	public void beforeAnimation(String animationName) {
	}

	@Override
	public void updateAnimationFrame(String animationName, Object start, Object end) {
	}

	@Override
	public void afterAnimation(String animationName) {
	}

	/**
	 * 地图手势监听
	 */
	protected class FMGestureListener extends GestureDetector.SimpleOnGestureListener {
	}
}
