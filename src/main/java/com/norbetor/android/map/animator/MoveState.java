/*
 * Move data: FMSceneAnimatorSet interpolates next from start toward end, then copies it into
 * current.
 */
package com.norbetor.android.map.animator;

class MoveState extends AnimatorStateBase {

	protected MoveState(int type) {
		super(type);
	}
	
	double startX ;
	double startY ;
	double spanX ;
	double endX ;
	double endY ;
	double spanY ;
	double currentX ;
	double currentY ;
	double deltaX;
	double nextX ;
	double nextY ;
	double deltaY;
}
