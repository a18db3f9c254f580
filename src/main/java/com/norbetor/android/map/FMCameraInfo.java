package com.norbetor.android.map;

/**
 * 相机信息，按投影方式分为{@link FMOrthoCameraInfo}与{@link FMPerspectiveCameraInfo}
 */
public abstract class FMCameraInfo {
}
