/*
 * Bounce easing for every axis: the general, X, Y and Z value calls all go through one helper that
 * picks a JniEase bounce curve by the inherited stage.
 */
package com.norbetor.android.map.animator;

final class BounceInterpolator extends FMInterpolator {

	public BounceInterpolator(int stage) {
		super(stage);
	}

	@Override
	public double getInterpolatedValue(double t, double b, double c, double d) {
		return interpolate(t, b, c, d);
	}

	@Override
	public double getXInterpolateValue(double t, double b, double c, double d) {
		return interpolate(t, b, c, d);
	}

	@Override
	public double getYInterpolateValue(double t, double b, double c, double d) {
		return interpolate(t, b, c, d);
	}

	@Override
	public double getZInterpolateValue(double t, double b, double c, double d) {
		return interpolate(t, b, c, d);
	}
	
	// stage 0: ease in, 1: ease out, otherwise ease in-out
	private double interpolate(double t, double b, double c, double d){
		// A zero change c returns the start value b without calling JniEase, whatever the stage or
		// time t.
		if (c == 0) {
			return b;
		}
		
		if (stage == 0) {
        	return JniEase.Bounce_in(t, b, c, d);
	    } 
        if(stage == 1) {
        	return JniEase.Bounce_out(t, b, c, d);
        } 
        else {
        	return JniEase.Bounce_inOut(t, b, c, d);
        }
	}

}
