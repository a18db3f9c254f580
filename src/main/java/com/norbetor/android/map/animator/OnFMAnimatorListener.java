/*
 * Callbacks FMSceneAnimatorSet fires after scheduling its timer and on every cancel.
 */
package com.norbetor.android.map.animator;

public interface OnFMAnimatorListener {

	void startAnimator(FMAnimator animator);
	
	void endAnimator(FMAnimator animator);
}
