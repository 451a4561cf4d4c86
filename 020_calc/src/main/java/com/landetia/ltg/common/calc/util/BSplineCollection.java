package com.landetia.ltg.common.calc.util;

/**
 * The B-splines of a degree over a clamped knot vector (end knots repeated degree + 1 times),
 * evaluated with the Cox-de Boor recursion. They sum to 1 everywhere on [min, max].
 */
public final class BSplineCollection {

    private final double[] knots;

    private final int degree;

    private BSplineCollection(double[] knots, int degree) {
        this.knots = knots;
        this.degree = degree;
    }

    public static BSplineCollection of(double min, double max, double[] interiorKnots, int degree) {
        final double[] knots = new double[interiorKnots.length + 2 * (degree + 1)];
        for (int i = 0; i <= degree; i++) {
            knots[i] = min;
            knots[knots.length - 1 - i] = max;
        }
        System.arraycopy(interiorKnots, 0, knots, degree + 1, interiorKnots.length);
        return new BSplineCollection(knots, degree);
    }

    public int getNumFunctions() {
        return knots.length - degree - 1;
    }

    /**
     * Values of all the functions at x; x outside [min, max] is clamped.
     */
    public double[] apply(final double xIn) {
        final double x = Math.max(knots[0], Math.min(knots[knots.length - 1], xIn));
        // the knot span holding x; the last non-empty span for x = max
        int span = degree;
        while (span < knots.length - degree - 2 && x >= knots[span + 1]) {
            span++;
        }
        double[] values = new double[knots.length - 1];
        values[span] = 1.0;
        for (int d = 1; d <= degree; d++) {
            final double[] next = new double[knots.length - 1 - d];
            for (int i = 0; i < next.length; i++) {
                double v = 0;
                final double left = knots[i + d] - knots[i];
                if (left > 0) {
                    v += (x - knots[i]) / left * values[i];
                }
                final double right = knots[i + d + 1] - knots[i + 1];
                if (right > 0) {
                    v += (knots[i + d + 1] - x) / right * values[i + 1];
                }
                next[i] = v;
            }
            values = next;
        }
        return values;
    }
}
