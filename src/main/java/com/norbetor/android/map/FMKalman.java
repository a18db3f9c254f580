package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * class FMKalman
 *
 */
public class FMKalman {
	private long handle;
	private static FMKalman instance;
	
	private FMKalman(long handle) {
		this.handle = handle;
	}
	
	/**
	 * Get kalmanFilter instance with default parameters.
	 */
	public static FMKalman getFMKalman() {
		
		return getFMKalman(2, 4, 0.01, 100);
	}
	
	/**
	 * Get kalmanFilter instance; the instance is created once, on the first call.
	 * @param lenObserve length of the observation
	 * @param lenState length of the state
	 * @param factorQ system noise factor
	 * @param factorR measurement noise factor
	 * @return kalmanFilter instance
	 */
	public static synchronized FMKalman getFMKalman(int lenObserve, int lenState,
			double factorQ, double factorR) {
		
		// Only the first call creates the filter. Later calls return the same instance and ignore
		// their parameters.
		if (instance == null) {
			long handle = JniScene.getKalman(lenObserve, lenState,
					factorQ, factorR);
			instance = new FMKalman(handle);
		}
		
		return instance;
	}
	
	/**
	 * Compute the filtered location from the previous and the current location.
	 * @param prePoint Previous coordinates
	 * @param curPoint Now coordinates
	 * @return filtered coordinates, or null if the filter was not created
	 */
	public FMMapCoord compute(FMMapCoord prePoint, FMMapCoord curPoint) {
		// A zero handle means the native filter was not created, so no result is computed.
		if (handle == 0) {
			return null;
		}
		return JniScene.compute(handle, prePoint, curPoint);
	}
}
