/*
 * Holds a native view handle for the compass, which is zero when none is given.
 */
package com.norbetor.android.map;

/** 指南针实体类
 * 
 */
class FMCompass {

	long handle = 0;

	FMCompass() {

	}

	FMCompass(long viewHandle) {
		handle = viewHandle;
	}

}
