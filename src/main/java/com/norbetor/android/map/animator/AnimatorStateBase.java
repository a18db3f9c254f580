/*
 * Base for per-animation state records, holding the integer type set at construction.
 */
package com.norbetor.android.map.animator;

class AnimatorStateBase {
	protected int type = 0;

	protected AnimatorStateBase(int type) {
		this.type = type;
	}
}
