/*
 * Zoom data: target scale factor and the factor applied so far, starting at 1.
 */
package com.norbetor.android.map.animator;

class ZoomState extends AnimatorStateBase {

	protected ZoomState(int type) {
		super(type);
	}
	
	double scaleDelta = 0;
	double scaleProgress = 1;

}
