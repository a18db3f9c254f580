/*
 * Pairs each navigation mode with its integer code, read back through getNaviModule.
 */
package com.norbetor.android.analysis.navi;

/**
 * 导航模式。
 * 
 */
public enum FMNaviModule {
	/** 最短路径。 **/
	MODULE_SHORTEST(1),
	/** 最优路径。 **/
	MODULE_BEST(2);

	private int module;

	FMNaviModule(int module) {
		this.module = module;
	}

	public int getNaviModule() {
		return this.module;
	}
}
