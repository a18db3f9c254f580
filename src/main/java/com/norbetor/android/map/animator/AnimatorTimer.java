package com.norbetor.android.map.animator;

import java.util.Timer;

/**
 * 该类用于动画定时处理
 *
 */
class AnimatorTimer extends Timer {

	private static AnimatorTimer instance;

	private AnimatorTimer(String name, boolean isDaemon) {
		super(name, isDaemon);
	}

	/**
	 * Shared by every animation. The timer thread is a daemon and does not keep the process alive.
	 */
	public static synchronized AnimatorTimer getInstance() {
		if (null == instance) {
			instance = new AnimatorTimer("FMAnimatorTimer", true);
		}
		return instance;
	}

	@Override
	public void cancel() {
		if(null!=instance){
			super.cancel();
			instance.purge();
			// a cancelled timer cannot schedule again, so a new one is created on next use
			instance = null;
		}
		
	}
}
