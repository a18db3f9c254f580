/*
 * Lazily creates one shared daemon Timer that the animators schedule their frame tasks on.
 */
package com.norbetor.android.map.animator;

import java.util.Timer;

/**
 * 动画定时器
 *
 */
public class FMAnimatorTimer extends Timer {
	
	private static FMAnimatorTimer sharedTimer;
	
	private FMAnimatorTimer(String name, boolean isDaemon) {
		super(name, isDaemon);
	}
	
	public static synchronized FMAnimatorTimer getTimer() {
		if (sharedTimer == null) {
			sharedTimer = new FMAnimatorTimer("FMAnimatorTimer", true);
		}
		return sharedTimer;
	}
	
	@Override
	public void cancel() {
		if(null != sharedTimer) {
			super.cancel();
			sharedTimer.purge();
			// Clearing the shared slot lets getTimer build a new timer, because a cancelled Timer
			// cannot schedule tasks again.
			if (sharedTimer == this) {
				sharedTimer = null;
			}
		}
	}
	
	public void release() {
		if(null != sharedTimer) {
			sharedTimer.cancel();
		}
	}
}
