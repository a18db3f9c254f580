/*
 * Tilt data: interpolated from tiltStart by tiltDelta; tiltProgress holds the last value applied.
 */
package com.norbetor.android.map.animator;

class TiltState extends AnimatorStateBase {

	protected TiltState(int type) {
		super(type);
	}
	
	double tiltDelta = 0;
	double tiltProgress = 0;
	double tiltStart = 0;
}
