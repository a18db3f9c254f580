/*
 * Plain record of origin, offset and last X/Y values, plus the inherited type.
 */
package com.norbetor.android.map.animator;

class PanState extends AnimatorStateBase {

	protected PanState(int type) {
		super(type);
	}
	
	double originX;
	double originY;
	double offsetX;
	double offsetY;
	double lastX;
	double lastY;
}
