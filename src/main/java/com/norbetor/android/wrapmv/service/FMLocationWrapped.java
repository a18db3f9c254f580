/*
 * Pairs a location source type, such as FMLocationService.TYPE_GPS, with the coordinate it
 * produced.
 */
package com.norbetor.android.wrapmv.service;

import com.norbetor.android.map.geometry.FMTotalMapCoord;

/**
 * 包装类型
 */
class FMLocationWrapped {
    int mType;
    FMTotalMapCoord mTotalMapCoord;

    FMLocationWrapped(int pType, FMTotalMapCoord pTotalMapCoord) {
        mType = pType;
        mTotalMapCoord = pTotalMapCoord;
    }
}
