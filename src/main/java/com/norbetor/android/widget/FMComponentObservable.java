package com.norbetor.android.widget;

import android.view.View;

import com.norbetor.android.map.FMMap;

/**
 * Sends view-mode and floor-switch events to registered component views, each with the map given
 * at construction.
 */
class FMComponentObservable extends FMObservable<FMObserver> {
	public static final byte EVENT_TYPE_VIEW_MODE = 0;
	public static final byte EVENT_TYPE_SWITCH_FLOOR = 1;
	private FMMap mMap;

	public FMComponentObservable(FMMap map) {
		mMap = map;
	}

	/**
	 * Notify observers
	 * 
	 * @param eventType
	 *            the event type
	 */
	@Override
	public void notifyObservers(byte eventType) {
		// Observers are called in list order, each with the same map.
		for (int i = 0; i < mObserverList.size(); i++) {
			mObserverList.get(i).action(eventType, mMap);
		}
	}

	/**
	 * Notify observers the view mode is changed.
	 */
	public void notifyObserversViewMode() {
		notifyObservers(EVENT_TYPE_VIEW_MODE);
	}

	/**
	 * Notify observers the current floor is changed
	 */
	public void notifyObserversSwitchFloor() {
		notifyObservers(EVENT_TYPE_SWITCH_FLOOR);
	}

	/**
	 * Register the view as an observer if it implements FMObserver
	 * 
	 * @param view
	 *            component view
	 */
	public void registerComponentObserver(View view) {
		// Views that do not implement FMObserver are skipped without error.
		if (view instanceof FMObserver) {
			registerObserver((FMObserver) view);
		}
	}
}
