/*
 * Rotation data: total angle change and the part already applied to the map.
 */
package com.norbetor.android.map.animator;

class RotateState extends AnimatorStateBase {

	protected RotateState(int type) {
		super(type);
	}
	
	double angleDelta = 0;
	double angleProgress = 0;

}
