/*
 * Turns platform location fixes into outdoor-map coordinates and feeds them to the shared
 * FMLocationFactory. startGPS registers the listener built at construction, which drops null or
 * imprecise fixes, converts the rest to Web Mercator and passes them to dealGpsData. While the
 * first-locate flag is set, early fixes go through a calibration phase: each is matched against
 * external models to learn which map it lies in. Fixes are held back until three consecutive
 * results agree or 5 seconds pass. The fields from mStartTime to mLastGpsLocationWrapped carry
 * that phase's state between callbacks.
 */
package com.norbetor.android.wrapmv.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.analysis.navi.FMConstraintRoad;
import com.norbetor.android.analysis.navi.FMNaviAnalyser;
import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.analysis.search.FMSearchResult;
import com.norbetor.android.analysis.search.model.FMSearchModelByMapCoordRequest;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.utils.FMLocateCoordTransformer;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.wrapmv.Tools;
import com.norbetor.android.wrapmv.entity.FMExternalModelRelation;

import java.util.List;

public class FMGpsLocationProvider {
	private Context mContext;
	private LocationManager mLocationManager = null;
	private String mProvider = null;
    /**
     * Gates dealGpsData: while true, fixes go through the first-locate phase; while false, every
     * fix is dropped.
     */
    private boolean mIsFirstLocate = true;
    private FMLocationFactory mLocationFactory;
	private LocationListener mGpsLocationListener = null;
	private OnFMGpsStatusListener mOnFMGpsStatusListener = null;
	private FMTotalMapCoord mTempGpsLocatePos = new FMTotalMapCoord();
	/**
	 * Keeps startGPS and stopGPS from registering or removing the listener twice.
	 */
	private boolean mGPSServerRunning = false;
	/**
	 * Start of the current 5-second calibration window in ms; -1 means no window is open, and the
	 * next fix opens one.
	 */
	private long mStartTime = -1;
	/**
	 * Counts consecutive map-id results that matched mGpsInitValue; reaching
	 * MAX_GPS_COMPLETE_COUNT ends calibration, and dealGpsData never resets it.
	 */
	private int mFirstGpsLocationCount = 0;
	private String mGpsInitValue = null;
	/**
	 * Previous fix, used as the path start for the road constraint in getGPSLocateResult.
	 */
	private FMGpsLocationWrapped mLastGpsLocationWrapped;

    /**
     * Analysers for the outdoor map, fetched on first use and then reused.
     */
    private FMNaviAnalyser mOutsideNaviAnalyser = null;
    private FMSearchAnalyser mOutsideSearchAnalyser = null;
    private FMConstraintRoad mConstraintRoad = new FMConstraintRoad();
	private static final int MAX_GPS_COMPLETE_COUNT = 3;
	/**
	 * Accuracy limit in metres, as Location.getAccuracy reports it; after a timeout, a fix below
	 * it also makes assertLocation forward the previous fix.
	 */
	private static final int GPS_MAX_ACCURACY = 15;

	/**
	 * Provider and listener are fixed here, so startGPS can only use the provider chosen at
	 * construction.
	 */
	FMGpsLocationProvider(Context pContext) {
		mContext = pContext;
		//初始化mLocationFactory
		mLocationFactory = FMLocationFactory.getInstance();
		//初始化GPS
		initGPS();
	}
	
	private void initGPS() {
		// 获取定位管理服务
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		// 获取定位管理提供者
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setSpeedRequired(false);
		// Only enabled providers are considered. mProvider is null when none matches, and startGPS
		// then returns without requesting updates.
		mProvider = mLocationManager.getBestProvider(criteria, true);

		mGpsLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// 当位置改变的时候,重新设置位置信息
				if (location == null){
					return;
				}
				float accuracy = location.getAccuracy();
				// Fixes with an accuracy radius over 68 metres are dropped before conversion;
				// exactly 68 passes.
				if (accuracy > 68) {
					return;
				}
				// Converts WGS84 longitude and latitude to Web Mercator, then tags the point with
				// the outdoor map and group ids.
				FMMapCoord mercator = FMLocateCoordTransformer.wgs2WebMercator(location.getLongitude(),
						location.getLatitude());
				FMTotalMapCoord totalMapCoord = new FMTotalMapCoord();
				totalMapCoord.getMapCoord().x = mercator.x;
				totalMapCoord.getMapCoord().y = mercator.y;
				totalMapCoord.setMapId(Tools.OUTSIDE_MAP_ID);
				totalMapCoord.setGroupId(Tools.OUTSIDE_MAP_GROUPID);
				FMGpsLocationWrapped wrapped = new FMGpsLocationWrapped(FMLocationService.TYPE_GPS, totalMapCoord);
				wrapped.mAccuracy = accuracy;
				dealGpsData(wrapped);
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				// Without a status listener, status changes are ignored.
				if (mOnFMGpsStatusListener == null) {
					return;
				}
				if (status == LocationProvider.OUT_OF_SERVICE) {
					//GPS服务不可用时
					mOnFMGpsStatusListener.gpsOutOfService();
				} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
					//GPS信号消失时
					mOnFMGpsStatusListener.gpsUnAvailable();
				} else if (status == LocationProvider.AVAILABLE) {
					//GPS中断后恢复时
					mOnFMGpsStatusListener.gpsAvailable();
				}
			}

		};
	}

	public void startGPS() {
		if (mGPSServerRunning) {
			return;
		}
		// Either fine or coarse location permission is enough; with neither, it returns silently
		// and the running flag stays false.
		if(ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (mProvider == null) {
			return;
		}
		// Zero minimum time and distance ask for every update the provider produces; updates
		// arrive on the calling thread's Looper, so this must run on a thread that has one.
		openGps();
		// 绑定监听
		mLocationManager
				.requestLocationUpdates(mProvider, 0, 0, mGpsLocationListener);
		mGPSServerRunning = true;
	}

	public void stopGPS() {
		if (!mGPSServerRunning) {
			return;
		}
		// Removing updates needs the same permission check as startGPS.
		if(ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		closeGps();
		mLocationManager.removeUpdates(mGpsLocationListener);
		mGPSServerRunning = false;
	}

	private void openGps() {
		boolean isEnabled = Settings.Secure.isLocationProviderEnabled(
				mContext.getContentResolver(), mProvider);
		if (!isEnabled) {
			Settings.Secure.setLocationProviderEnabled(
					mContext.getContentResolver(), mProvider, true);
		}
	}

	private void closeGps() {
		boolean isEnabled = Settings.Secure.isLocationProviderEnabled(
				mContext.getContentResolver(), mProvider);
		if (isEnabled) {
			try {
				Settings.Secure.setLocationProviderEnabled(
						mContext.getContentResolver(), mProvider, false);
			} catch (SecurityException e) {
				// The provider stays enabled when the secure settings cannot be written.
			}
		}
	}

    /**
     * Passing false stops all further fixes from reaching the factory.
     */
    public void setBackgroundFactor(boolean isFirstLocate) {
        mIsFirstLocate = isFirstLocate;
    }

	private void dealGpsData(FMGpsLocationWrapped pLocationWrapped) {
		if(mIsFirstLocate) {
			// A true result means calibration consumed the fix, so it is not forwarded.
			if(needFirstLocate(pLocationWrapped)) {
				return;
			}
			mLastGpsLocationWrapped = pLocationWrapped;
			mLocationFactory.inputLocation(mLastGpsLocationWrapped);
			// Clearing the window start and reference value makes the next fix open a fresh
			// 5-second window; the match count carries over.
			mStartTime = -1;
			mGpsInitValue = null;
		}

	}

	private boolean needFirstLocate(FMGpsLocationWrapped pLocationWrapped) {
		if(mStartTime < 0) {
			// The first fix of a window records its start time.
			mStartTime = System.currentTimeMillis();
		}

		if(needWaitFirstCompleted()) {
			processFirstGpsLocation(pLocationWrapped);
			return true;
		} else {
			// after GPS first complete
			assertLocation(pLocationWrapped);
			return false;
		}
	}

	private void processFirstGpsLocation(FMGpsLocationWrapped pLocationWrapped) {
		// The first fix is only stored, because the road constraint in getGPSLocateResult needs a
		// previous point.
		if(mLastGpsLocationWrapped == null) {
			mLastGpsLocationWrapped = pLocationWrapped;
			return;
		}

		String gpsLocateResult = getGPSLocateResult(pLocationWrapped.mTotalMapCoord);
		// Trace: results A, A, A after the first fix give counts 1, 2, 3, since the first result
		// becomes the reference and matches itself; A, A, B leaves count 0 with B as the new
		// reference.
		if(mGpsInitValue == null) {
			mGpsInitValue = gpsLocateResult;
		}
		if(gpsLocateResult.equals(mGpsInitValue)) {
			mFirstGpsLocationCount++;
		} else {
			mFirstGpsLocationCount = 0;
			mGpsInitValue = gpsLocateResult;
		}
		mLastGpsLocationWrapped = pLocationWrapped;
	}

    private String getGPSLocateResult(FMTotalMapCoord pTotalMapCoord) {
        if(mOutsideNaviAnalyser == null)  {
            mOutsideNaviAnalyser = Tools.getFMNaviAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
        }
        // The clone keeps the point as it was before pathConstraintWithRoad, and the logged value
        // is its distance to the coordinate after the call.
        FMMapCoord localPoint = pTotalMapCoord.getMapCoord().clone();
        mOutsideNaviAnalyser.pathConstraintWithRoad(pTotalMapCoord.getGroupId(),
                mLastGpsLocationWrapped.mTotalMapCoord.getMapCoord(),
                pTotalMapCoord.getMapCoord(), mConstraintRoad);
        FMLog.e("GpsDistance", "" + FMMapCoord.length(pTotalMapCoord.getMapCoord(), localPoint));
        if(mOutsideSearchAnalyser == null) {
            mOutsideSearchAnalyser = Tools.getFMSearchAnalyserByMapId(Tools.OUTSIDE_MAP_ID);
        }
        FMSearchModelByMapCoordRequest searchModelByMapCoordRequest =
                new FMSearchModelByMapCoordRequest(pTotalMapCoord.getGroupId(),
                        pTotalMapCoord.getMapCoord());
        List<FMSearchResult> fmSearchResults =
                mOutsideSearchAnalyser.executeFMSearchRequest(searchModelByMapCoordRequest);

        // Each model found at the point is looked up by its fid in the SDK's external model
        // relations; the first one with a relation decides the map id, which is also written into
        // the coordinate.
        for (FMSearchResult result : fmSearchResults) {
            String modelFid = (String)result.get("fid");
            FMExternalModelRelation externalModelRelation = FMMapSDK.getExternalModelRelations()
                    .get(modelFid);

            if(externalModelRelation != null) {
                String mapId = externalModelRelation.getMapId();
                pTotalMapCoord.setMapId(mapId);
                return mapId;
            }
        }

        // With no related model, the point counts as outdoors.
        return Tools.OUTSIDE_MAP_ID;
    }

	private void assertLocation(FMGpsLocationWrapped pLocationWrapped) {
		if(mFirstGpsLocationCount >= MAX_GPS_COMPLETE_COUNT) {
			// Once the lock has settled, dealGpsData sends only the current fix.
			return;
		}

		// After a timeout with 1 or 2 matches, a fix more accurate than 15 m also sends the
		// previous fix; the reassignment is local, so dealGpsData still stores and sends the
		// current fix. Example: count 2 and accuracy 8 give two inputs, while accuracy 20 gives
		// only the current one.
		if(mFirstGpsLocationCount > 0 && mFirstGpsLocationCount < MAX_GPS_COMPLETE_COUNT) {
			if(pLocationWrapped.mAccuracy < GPS_MAX_ACCURACY) {
				pLocationWrapped = mLastGpsLocationWrapped;
				mLocationFactory.inputLocation(pLocationWrapped);
			}
		}
	}

	private boolean needWaitFirstCompleted() {
		// 等待GPS完成的最长时间ms
		final int MAX_GPS_COMPLETE_TIME = 5000;
		long currentTime = System.currentTimeMillis();

		long period = currentTime - mStartTime;
		// Three matching results end the wait regardless of the elapsed time.
		boolean complete = (mFirstGpsLocationCount >= MAX_GPS_COMPLETE_COUNT);
		if(complete) {
			return false;
		}
		// Otherwise this returns true while no more than 5000 ms have passed since mStartTime.
		// For example, 4000 ms gives true and 5001 ms gives false.
		return period <= MAX_GPS_COMPLETE_TIME;
	}
}
