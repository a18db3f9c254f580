/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniEase: the easing
 * formulas the map's own animations use (value at time ms of ts, from b over the change c), and the
 * offset and alpha of a floor group (standin/Layer) that the group animators set. Natives not shadowed
 * here return 0/null/false.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.animator.JniEase")
public class ShadowJniEase {

    @Implementation
    protected static double Linear_inOut(double ms, double b, double c, double ts) {
        return c * ms / ts + b;
    }

    @Implementation
    protected static double Cubic_in(double ms, double b, double c, double ts) {
        double t = ms / ts;
        return c * t * t * t + b;
    }

    @Implementation
    protected static double Cubic_out(double ms, double b, double c, double ts) {
        double t = ms / ts - 1;
        return c * (t * t * t + 1) + b;
    }

    @Implementation
    protected static double Cubic_inOut(double ms, double b, double c, double ts) {
        double t = ms / ts * 2;
        return t < 1 ? c / 2 * t * t * t + b : c / 2 * ((t - 2) * (t - 2) * (t - 2) + 2) + b;
    }

    /** Falls to the end value and bounces off it three times, each bounce lower. */
    @Implementation
    protected static double Bounce_out(double ms, double b, double c, double ts) {
        double t = ms / ts;
        if (t < 1 / 2.75) {
            return c * 7.5625 * t * t + b;
        } else if (t < 2 / 2.75) {
            t -= 1.5 / 2.75;
            return c * (7.5625 * t * t + 0.75) + b;
        } else if (t < 2.5 / 2.75) {
            t -= 2.25 / 2.75;
            return c * (7.5625 * t * t + 0.9375) + b;
        }
        t -= 2.625 / 2.75;
        return c * (7.5625 * t * t + 0.984375) + b;
    }

    /** Bounce_out played backwards: the bounces come first, then the rise to the end value. */
    @Implementation
    protected static double Bounce_in(double ms, double b, double c, double ts) {
        return c - Bounce_out(ts - ms, 0, c, ts) + b;
    }

    /** Bounce_in over the first half of the change, Bounce_out over the second. */
    @Implementation
    protected static double Bounce_inOut(double ms, double b, double c, double ts) {
        return ms < ts / 2 ? Bounce_in(ms * 2, 0, c, ts) / 2 + b : Bounce_out(ms * 2 - ts, 0, c, ts) / 2 + c / 2 + b;
    }

    /** The group's offset, as JniScene.groupTranslate sets it. */
    @Implementation
    protected static void move(long group, float x, float y, float z) {
        Layer layer = Layer.get(group);
        layer.x = x;
        layer.y = y;
        layer.z = z;
    }

    @Implementation
    protected static void alpha(long group, float a) {
        Layer.get(group).alpha = a;
    }
}
