/*
 * Record of start, end and current values, plus the inherited type.
 */
package com.norbetor.android.map.animator;

class PathState extends AnimatorStateBase {
	double startValue ;
	double endValue ;
	double currentValue ;
	protected PathState(int type) {
		super(type);
	}

}
