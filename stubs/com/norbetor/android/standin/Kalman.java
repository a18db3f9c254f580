/*
 * Stand-in (test host, not product code) for the native engine's Kalman filter (JniScene.getKalman,
 * compute), handed on to Commons Math's KalmanFilter. The observation is the first lenObserve axes of
 * a position (x, y, z); the state holds that position and its derivatives up to lenState / lenObserve
 * orders (2 and 4: position and velocity), one step a fix. Q is factorQ times the identity, R is
 * factorR times the identity; the filter starts at the first call's previous point.
 */
package com.norbetor.android.standin;

import com.norbetor.android.map.geometry.FMMapCoord;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public final class Kalman {

    private final int observed, state;
    private final double factorQ, factorR;
    private KalmanFilter filter;

    private Kalman(int observed, int state, double factorQ, double factorR) {
        this.observed = observed;
        this.state = state;
        this.factorQ = factorQ;
        this.factorR = factorR;
    }

    /** Null for lengths that make no position model, or for negative noise. */
    public static Kalman create(int lenObserve, int lenState, double factorQ, double factorR) {
        boolean valid = lenObserve >= 1 && lenObserve <= 3 && lenState >= lenObserve && lenState % lenObserve == 0
                && factorQ >= 0 && factorR > 0;
        return valid ? new Kalman(lenObserve, lenState, factorQ, factorR) : null;
    }

    public FMMapCoord compute(FMMapCoord prePoint, FMMapCoord curPoint) {
        if (filter == null) {
            // Each order adds dt^k / k! of the orders above it (dt = 1).
            RealMatrix f = MatrixUtils.createRealMatrix(state, state);
            for (int i = 0; i < state; i++) {
                for (int j = i, k = 0; j < state; j += observed, k++) {
                    f.setEntry(i, j, 1.0 / factorial(k));
                }
            }
            RealMatrix h = MatrixUtils.createRealMatrix(observed, state);
            for (int i = 0; i < observed; i++) {
                h.setEntry(i, i, 1);
            }
            double[] start = new double[state];
            System.arraycopy(axes(prePoint), 0, start, 0, observed);
            filter = new KalmanFilter(new DefaultProcessModel(f, null, identity(state, factorQ),
                    MatrixUtils.createRealVector(start), identity(state, factorR)),
                    new DefaultMeasurementModel(h, identity(observed, factorR)));
        }
        filter.predict();
        filter.correct(axes(curPoint));
        double[] x = filter.getStateEstimation();
        return new FMMapCoord(x[0], observed > 1 ? x[1] : curPoint.y, observed > 2 ? x[2] : curPoint.z);
    }

    private double[] axes(FMMapCoord p) {
        double[] all = {p.x, p.y, p.z};
        double[] axes = new double[observed];
        System.arraycopy(all, 0, axes, 0, observed);
        return axes;
    }

    private static RealMatrix identity(int n, double factor) {
        return MatrixUtils.createRealIdentityMatrix(n).scalarMultiply(factor);
    }

    private static double factorial(int k) {
        return k <= 1 ? 1 : k * factorial(k - 1);
    }
}
