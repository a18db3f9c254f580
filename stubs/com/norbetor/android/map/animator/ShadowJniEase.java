/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniEase: the easing
 * formulas the map's own animations use (value at time ms of ts, from b over the change c). Natives
 * not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.animator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.animator.JniEase")
public class ShadowJniEase {

    @Implementation
    protected static double Linear_inOut(double ms, double b, double c, double ts) {
        return c * ms / ts + b;
    }

    @Implementation
    protected static double Cubic_out(double ms, double b, double c, double ts) {
        double t = ms / ts - 1;
        return c * (t * t * t + 1) + b;
    }
}
