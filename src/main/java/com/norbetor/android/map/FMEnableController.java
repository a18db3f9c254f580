/*
 * Declares an empty class with only a protected constructor, so only subclasses or code in this
 * package can create instances.
 */
package com.norbetor.android.map;

public class FMEnableController {
	protected FMEnableController(){
		
	}
	
	
}
