/*
 * Immutable option holding the single colour used for model flashing.
 */
package com.norbetor.android.map;

/**
 * 模型闪烁配置
 */
public class FMFlashOption {
	/**
	 * 闪烁颜色
	 */
	private int color;

	public FMFlashOption(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
