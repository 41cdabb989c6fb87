/*
 * Evaluates a cubic Bezier curve one axis at a time: setPoint fills the control points, and x(t)
 * and y(t) give the point at parameter t.
 */
package com.talsalia.engine;

/**
 * A cubic Bezier curve through four control points, 0 to 3.
 */
public class BezierCurve {
    private final double[] mX = new double[4];
    private final double[] mY = new double[4];

    public void setPoint(int index, double x, double y) {
        mX[index] = x;
        mY[index] = y;
    }

    public double x(double t) {
        return at(mX, t);
    }

    public double y(double t) {
        return at(mY, t);
    }

    private static double at(double[] p, double t) {
        double u = 1 - t;
        // Bernstein weights: t 0 gives p[0], t 1 gives p[3], and t 0.5 weighs the points 1/8, 3/8,
        // 3/8, 1/8.
        return u * u * u * p[0] + 3 * u * u * t * p[1] + 3 * u * t * t * p[2] + t * t * t * p[3];
    }
}
