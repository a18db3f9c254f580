/*
 * Cubic easing interpolator: the stage passed to the base constructor selects which JniEase cubic
 * curve is used. The general method and the X, Y and Z methods all call one private helper, so
 * every axis is eased the same way.
 */
package com.norbetor.android.map.animator;

final class FMCubicInterpolator extends FMInterpolator {
	public FMCubicInterpolator(int stage) {
		super(stage);
	}

	@Override
	public double getInterpolatedValue(double time, double begin, double range, double duration) {
		return getValue(time, begin, range, duration);
	}

	@Override
	public double getXInterpolateValue(double currentTime, double sourceValue,
			double deltaValue, double totalTime) {
		return getValue(currentTime, sourceValue, deltaValue, totalTime);
	}

	@Override
	public double getYInterpolateValue(double currentTime, double sourceValue,
			double deltaValue, double totalTime) {
		return getValue(currentTime, sourceValue, deltaValue, totalTime);
	}

	@Override
	public double getZInterpolateValue(double currentTime, double sourceValue,
			double deltaValue, double totalTime) {
		return getValue(currentTime, sourceValue, deltaValue, totalTime);
	}

	private double getValue(double currentTime, double sourceValue,
			double deltaValue, double totalTime) {
		// A zero delta returns the start value without any native call; for example, an axis going
		// from 0.5 to 0.5 stays at 0.5 while the other axes still animate.
		if (deltaValue == 0) {
			return sourceValue;
		}
		// stage 0: ease in, 1: ease out, otherwise ease in-out
		if (stage == 0) {
			return JniEase.Cubic_in(currentTime, sourceValue, deltaValue,
					totalTime);
		} else if (stage == 1) {
			return JniEase.Cubic_out(currentTime, sourceValue, deltaValue,
					totalTime);
		} else {
			return JniEase.Cubic_inOut(currentTime, sourceValue, deltaValue,
					totalTime);
		}
	}
}
