package com.norbetor.android.map.event;

import com.norbetor.android.map.FMCameraInfo;

/**
 * Receives the new camera parameters each time they change.
 */
public interface OnFMCameraChangedListener {
	/**
	 * @Fields onCameraChanged(FMCameraInfo cameraInfo)
	 * 相机参数变化
	 * @param cameraInfo
	 */
	void onCameraChanged(FMCameraInfo cameraInfo);
}
