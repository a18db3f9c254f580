/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniUtils: Bezier
 * smoothing of a polyline's corners, the heading at each point, and the locate-coordinate transformer
 * (one per handle: the locate rectangle's corners map onto the three NorbeTor calibration points).
 */
package com.norbetor.android.utils;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.utils.JniUtils")
public class ShadowJniUtils {

    /**
     * Replaces each inner corner of the first pointCount points by a quadratic Bezier curve (five
     * points) from fact metres before the corner to fact metres after it (at most half of each leg).
     */
    @Implementation
    protected static void makeBezierSmooth(ArrayList<FMMapCoord> points, int pointCount, float fact) {
        if (pointCount < 3 || fact <= 0) {
            return;
        }
        ArrayList<FMMapCoord> smooth = new ArrayList<>();
        smooth.add(points.get(0));
        for (int i = 1; i < pointCount - 1; i++) {
            FMMapCoord c = points.get(i), in = towards(c, points.get(i - 1), fact), out = towards(c, points.get(i + 1), fact);
            for (int k = 0; k <= 4; k++) {
                double t = k / 4.0, u = 1 - t;
                smooth.add(new FMMapCoord(u * u * in.x + 2 * u * t * c.x + t * t * out.x,
                        u * u * in.y + 2 * u * t * c.y + t * t * out.y, c.z));
            }
        }
        smooth.add(points.get(pointCount - 1));
        points.subList(0, pointCount).clear();
        points.addAll(0, smooth);
    }

    private static FMMapCoord towards(FMMapCoord from, FMMapCoord to, float fact) {
        double length = FMMapCoord.length(from, to), d = length == 0 ? 0 : Math.min(fact, length / 2) / length;
        return new FMMapCoord(from.x + (to.x - from.x) * d, from.y + (to.y - from.y) * d, from.z);
    }

    /** The heading at each point in degrees, clockwise from the map's north (+y): towards the next point, the last one as the leg before it. */
    @Implementation
    protected static double[] getPointAngles(ArrayList<FMMapCoord> points) {
        double[] angles = new double[points.size()];
        for (int i = 0; i < points.size() && points.size() > 1; i++) {
            FMMapCoord a = points.get(Math.min(i, points.size() - 2)), b = points.get(Math.min(i, points.size() - 2) + 1);
            angles[i] = Math.toDegrees(Math.atan2(b.x - a.x, b.y - a.y));
        }
        return angles;
    }

    /** A transformer's two calibrations: the map's origin and axis ends, and the locate rectangle. */
    static final class Transformer {
        FMMapCoord origin, xLimit, yLimit;
        double x0, y0, width, height;
    }

    @Implementation
    protected static long createCoordTransformer() {
        return Engine.register(new Transformer());
    }

    @Implementation
    protected static void setNorbetorCoordinate(long handle, FMMapCoord origin, FMMapCoord xLimit, FMMapCoord yLimit) {
        Transformer t = Engine.get(handle, Transformer.class);
        if (t != null) {
            t.origin = origin;
            t.xLimit = xLimit;
            t.yLimit = yLimit;
        }
    }

    @Implementation
    protected static void setLocateCoordinate(long handle, double x0, double y0, double width, double height) {
        Transformer t = Engine.get(handle, Transformer.class);
        if (t != null) {
            t.x0 = x0;
            t.y0 = y0;
            t.width = width;
            t.height = height;
        }
    }

    /** (x0, y0) goes to origin, (x0 + width, y0) to xLimit, (x0, y0 + height) to yLimit; null before the map's points are set. */
    @Implementation
    protected static FMMapCoord transform(long handle, double x, double y) {
        Transformer t = Engine.get(handle, Transformer.class);
        if (t == null || t.origin == null) {
            return null;
        }
        double u = (x - t.x0) / t.width, v = (y - t.y0) / t.height;
        return new FMMapCoord(t.origin.x + u * (t.xLimit.x - t.origin.x) + v * (t.yLimit.x - t.origin.x),
                t.origin.y + u * (t.xLimit.y - t.origin.y) + v * (t.yLimit.y - t.origin.y), t.origin.z);
    }
}
