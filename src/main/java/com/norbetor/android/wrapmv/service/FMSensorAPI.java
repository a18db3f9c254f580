/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees. init() gets
 * both sensors, and start() and stop() register or unregister this object as their listener. Each
 * event keeps the latest reading for its sensor type and, when a rotation matrix can be built from
 * the two readings, recomputes mAngle. Calling start before init registers nothing, because both
 * sensor fields are still null, yet isOpening then reports true.
 */
package com.norbetor.android.wrapmv.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 传感器硬件设备的数据获取的工具类
 */
class FMSensorAPI implements SensorEventListener, FMSensorMonitor {

	private SensorManager mSensorManager;
	private Sensor mSensorAcceleration;
	private Sensor mSensorMagnetic;

	/**
	 * Zeros until the sensor reports; while getRotationMatrix reports failure, events leave the
	 * angle unchanged.
	 */
	private float[] mAccelerationValues = new float[3];
	private float[] mMagneticValues = new float[3];
	private float[] mValues = new float[3];
	private float[] mRotate = new float[9];


	private float mAngle;
	private boolean mMoving = true;
	private boolean mIsOpening = false;
	private static final FMSensorAPI mAPI = new FMSensorAPI();
	
	private FMSensorAPI() {};
	
	/**
	 * Returns the single eagerly created instance.
	 */
	public static synchronized FMSensorAPI instance() {
		return mAPI;
	}
	
	@Override
	public void init(Context pContext) {
		
		mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		// Either sensor may be absent and stay null; start and stop skip any null sensor.
		mSensorAcceleration = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//得到加速传感器
	    mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//得到磁场传感器
	}
	
	@Override
	public void start() {
		if (mSensorAcceleration != null) {
			mSensorManager.registerListener(this, mSensorAcceleration, SensorManager.SENSOR_DELAY_NORMAL);//绑定加速传感器监听
		}
		if (mSensorMagnetic != null) {
			mSensorManager.registerListener(this, mSensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);//绑定磁场感应器监听
		}
		
		mIsOpening = true;
	}
	
	@Override
	public void stop() {
		if (mSensorAcceleration != null) {
			mSensorManager.unregisterListener(this, mSensorAcceleration);
		}
		if (mSensorMagnetic != null) {
			mSensorManager.unregisterListener(this, mSensorMagnetic);
		}
		mIsOpening = false;
	}
	
	public boolean isOpening() {
		return mIsOpening;
	}
	
	/**
	 * 获取方向角
	 */
	public final float getAngle() {
		return mAngle;
	}
	
	public final boolean isMoving() {
		return mMoving;
	}

	public void onSensorChanged(SensorEvent pEvent) {
		int type = pEvent.sensor.getType();
		if (type == Sensor.TYPE_MAGNETIC_FIELD) {
			// Keeps the event's own array by reference.
			mMagneticValues = pEvent.values;
		} 
		if (type == Sensor.TYPE_ACCELEROMETER) {
			mAccelerationValues = pEvent.values;
		}
		// The inclination matrix is not needed, so null is passed.
		if (!SensorManager.getRotationMatrix(mRotate, null, mAccelerationValues, mMagneticValues)) {
			return;
		}
		SensorManager.getOrientation(mRotate, mValues);
		// Azimuth in radians becomes degrees in [-180, 180], is shifted into [0, 360) and then
		// mirrored. For example, -90 becomes 270 and then 90, and 30 becomes 330.
		mAngle = (float) Math.toDegrees(mValues[0]);
		if (mAngle < 0) {
			mAngle += 360;
		}
		mAngle = 360 - mAngle;
	}

	@Override
	public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
		
	}
}
