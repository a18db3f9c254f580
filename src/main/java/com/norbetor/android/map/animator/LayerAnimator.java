/*
 * Runs a timed zoom over a list of map layers. start schedules a repeating task on the shared
 * animator timer, and each tick measures the elapsed time. While state bit 2 is set, each tick
 * interpolates x, y and z between the start and end values of zoomRange, applies them to the
 * layers through the map's layer proxy, then redraws the map. cancel resets the state, stops the
 * task and notifies the listener. It runs once the duration passes or once the map's view handle
 * is zero.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.layer.FMLayer;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * 图层缩放动画
 */

final class LayerAnimator extends FMAnimator {

    private OnFMAnimatorListener listener;
    
    /**
	 * 图层缩放的起止值
	 */
	protected PanState zoomRange;
	
	private ArrayList<FMLayer> layers = new ArrayList<FMLayer>();
	
	@Override
	protected void ready() {
		while(true) {
			for(FMLayer layer : layers) {
				if(layer.getLayerHandle() == 0) {
					
				}
			}
			break;
		}
	}
	
	/**
	 * 开启动画
	 */
	@Override
	public void start() {
		
		if(layers.isEmpty()) return;
		
		// 正在动画中
		if(isAnimating()) return;
		
		mTask = new TimerTask() {
            @Override
            public void run() {
                update();
            }
        };

		// 动画相关的参数
		mStartTime = 0;
        mAnimating.set(true);
        
		// The tick period is the render frame time held between 24 and 30 ms; for example, a 16 ms
		// frame time gives 24 ms.
		long ft = FMMath.clamp(mMap.getRender().getFrameTime(), 24L, 30L);
		FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset, ft);
		if(getListener() != null) {
			getListener().startAnimator(this);
		}
		
		FMLog.e("FMLayerAnimator", "Animator Start!!!");
		FMLog.e("FMLayerAnimator", "frame time: " + ft);
	}
	
	@Override
	protected void update() {
		if(mMap.getViewHandle() == 0) {
			cancel();
			return;
		}
		if(!isAnimating()) return;
		// 开始绘制时间
        if(mStartTime == 0) {
        	// The start time is taken on the first tick rather than in start, so the mStartOffset
        	// delay is not counted in the duration.
        	mStartTime = System.currentTimeMillis();
		}
        long tt = System.currentTimeMillis() - mStartTime;
        // 结束判断
        if(tt >= mDuration) {
        	cancel();
        	return;
        }
    	
        // 缩放状态位
        if((mCurrentState & 2) != 0) {
        	// Each axis moves from its start value by the delta (end minus start), spread over
        	// mDuration.
        	double x = mInterpolator.getXInterpolateValue(tt, zoomRange.startX, 
    				zoomRange.endX - zoomRange.startX, mDuration);
    		double y = mInterpolator.getYInterpolateValue(tt, zoomRange.startY, 
    				zoomRange.endY - zoomRange.startY, mDuration);
    		double z = mInterpolator.getZInterpolateValue(tt, zoomRange.startZ, 
    				zoomRange.endZ - zoomRange.startZ, mDuration);
    		mMap.getFMLayerProxy().zoom(layers, x, y, z);
		}
        
		mMap.updateMap();
	}
	
	@Override
	public void cancel() {
		
		mCurrentState = 0;
		mAnimating.set(false);
		mStartTime = 0;
		if(mTask != null) {
    		mTask.cancel();
    		// Purging drops the cancelled task from the shared timer's queue.
    		FMAnimatorTimer.getTimer().purge();
    		mTask = null;
    	}
		
		if(getListener() != null) {
			getListener().endAnimator(this);
		}
	}

	@Override
	public void clear() {
		// With the list empty, start returns without scheduling anything.
		layers.clear();
	}
	
	public OnFMAnimatorListener getListener() {
		return listener;
	}

	/**
	 * 设置动画器监听对象
	 *
	 * @param listener
	 */
	public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
		this.listener = listener;
	}

}
