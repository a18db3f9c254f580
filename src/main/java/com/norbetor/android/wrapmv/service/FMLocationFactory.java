/*
 * Provides one process-wide instance, created when the class loads, which FMGpsLocationProvider
 * hands wrapped fixes to through inputLocation. setBackgroundFactor sets the first-locate flag
 * that inputLocation checks.
 */
package com.norbetor.android.wrapmv.service;

import com.norbetor.android.map.geometry.FMTotalMapCoord;

import java.util.concurrent.atomic.AtomicReference;

public class FMLocationFactory {
    /**
     * The field is public as well as static, so callers can reach the same instance without
     * getInstance.
     */
    public static FMLocationFactory mInstance = new FMLocationFactory();

    private static final int MAX_WIFI_COMPLETE_COUNT = 4;

    private boolean mIsFirstLocate = true;

    // 当前定位位置点
    private AtomicReference<FMTotalMapCoord> mMyLocatePositionRef =
            new AtomicReference<FMTotalMapCoord>(null);
	private long mStartTime = -1;
	private int mFirstWifiLocationCount = 0;
	private String mWifiInitValue = null;

	private FMTotalMapCoord mLastWifiLocation;

    FMLocationFactory() {

    }

    public static FMLocationFactory getInstance() {
        return mInstance;
    }

    public void setBackgroundFactor(boolean isFirstLocate) {
        mIsFirstLocate = isFirstLocate;
    }

    public void inputLocation(FMLocationWrapped pLocationWrapped) {
        if(mIsFirstLocate) {
        }
    }

    public FMLocationWrapped outputLocation() {
        return null;
    }
}
