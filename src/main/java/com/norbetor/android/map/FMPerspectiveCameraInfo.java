/*
 * Stores a field of view and near and far depths as floats that any caller may set without range
 * checks; all three read 0 until set.
 */
package com.norbetor.android.map;

/**
 * 透视投影相机信息
 */
public class FMPerspectiveCameraInfo extends FMCameraInfo {

	private float cameraFov;
	private float zNear;
	private float zFar;

	public float getCameraFov() {
		return cameraFov;
	}

	public void setCameraFov(float cameraFov) {
		this.cameraFov = cameraFov;
	}

	public float getzNear() {
		return zNear;
	}

	public void setzNear(float zNear) {
		this.zNear = zNear;
	}

	public float getzFar() {
		return zFar;
	}

	public void setzFar(float zFar) {
		this.zFar = zFar;
	}

}
