/*
 * Fling data: FMSceneAnimatorSet derives next from end plus velocity times time, then copies it
 * into currentStart.
 */
package com.norbetor.android.map.animator;

class FlyingState extends AnimatorStateBase {

	protected FlyingState(int type) {
		super(type);
	}
	double startX ;
	double startY; 
	double endX ;
	double endY; 
	double currentStartX ;
	double currentStartY; 
	double nextX;
	double nextY;
	double velocityX ;
	double velocityY;
}
