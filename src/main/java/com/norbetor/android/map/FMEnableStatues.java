package com.norbetor.android.map;

public class FMEnableStatues {
	/**
	 * Protected: only this package and subclasses can create instances.
	 */
	protected FMEnableStatues(){
		
	}
	
	
}
