/*
 * Location wrapper that also carries the fix accuracy, which stays 100 until the listener sets it.
 */
package com.norbetor.android.wrapmv.service;

import com.norbetor.android.map.geometry.FMTotalMapCoord;

class FMGpsLocationWrapped extends FMLocationWrapped {

	float mAccuracy = 100;

	FMGpsLocationWrapped(int pType, FMTotalMapCoord pTotalMapCoord) {
		super(pType, pTotalMapCoord);
	}
}
