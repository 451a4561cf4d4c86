/*
 * Finds real roots of polynomials up to degree four whose coefficients come lowest order first, so
 * c[i] multiplies x^i. solve picks the highest index up to 4 whose coefficient is not within TOL
 * of zero, then calls the matching solver or divides for the linear case. solveQuartic reduces its
 * work to solveCubic and solveQuadratic. Each solver first divides by its leading coefficient, so
 * that coefficient must be nonzero, and returns roots in no sorted order.
 */
package com.landetia.ltg.common.calc.util;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.cbrt;
import static java.lang.Math.cos;
import static java.lang.Math.sqrt;

import lombok.extern.slf4j.Slf4j;

/**
 * Helper methods for computing real roots of polynomials of orders up to 4
 *
 */
@Slf4j
public final class PolynomialRootSolvers {

    /**
     * Absolute tolerance, not scaled by coefficient size, used both to choose the degree in solve
     * and to treat discriminants as zero.
     */
    static final double TOL = 1e-9;

    private PolynomialRootSolvers() {}

    static boolean isZero(double x) {
        return abs(x) < TOL;
    }

    public static double[] solveQuadratic(double[] c) {
        // c[0] + c[1]x + c[2]x^2

        /* normal form: x^2 + 2px + q */
        double p = c[1] / (2 * c[2]);
        double q = c[0] / c[2];
        // D1 is a quarter of the usual discriminant; e.g. c={-3,2,1} gives p=1, q=-3, D1=4 and
        // roots 1 and -3.
        double D1 = p * p - q;

        // A D1 within TOL of zero counts as a double root, reported once.
        if (isZero(D1)) {
            // Repeated roots.  Return an array with a single root.
            return new double[] { -p };
        } else if (D1 < 0) {
            // No real roots.
            return new double[0];
        } else {
            double sqrtD1 = sqrt(D1);
            return new double[] { sqrtD1 - p, -sqrtD1 - p };
        }
    }

    /**
     * Cardano's method: substituting x = y - A/3 removes the square term, leaving y^3 + 3py + 2q =
     * 0, and the sign of D picks one, two or three distinct real roots.
     */
    public static double[] solveCubic(double[] c) {
        // x^3 + Ax^2 + Bx + C = 0
        final double A = c[2] / c[3];
        final double B = c[1] / c[3];
        final double C = c[0] / c[3];
        final double sqA = A * A;
        final double p = 1. / 3.
                * (-1. / 3. * sqA + B);
        final double q = 1. / 2.
                * (2. / 27. * A * sqA - 1. / 3. * A * B + C);
        final double cbp = p * p * p;
        final double D = q * q + cbp;

        int numberOfRealRoots;
        final double[] s = new double[3];

        if (isZero(D)) {
            // With D and q both zero, p is zero too and y=0 is a triple root; otherwise 2u is a
            // single root and -u a double root, each listed once.
            if (isZero(q)) {
                s[0] = 0.0;
                numberOfRealRoots = 1;
            } else {
                final double u = cbrt(-q);
                s[0] = 2. * u;
                s[1] = -u;
                numberOfRealRoots = 2;
            }

        } else if (D < 0.0) {
            // Three distinct real roots by the trigonometric form; e.g. c={-6,11,-6,1} gives
            // p=-1/3, q=0, phi=pi/6, so y is 1, 0, -1 and x is 3, 2, 1 after the shift.
            final double phi = 1.0 / 3.0 * acos(-q / sqrt(-cbp));
            final double t = 2.0 * sqrt(-p);
            s[0] = t * cos(phi);
            s[1] = -t * cos(phi + PI / 3.0);
            s[2] = -t * cos(phi - PI / 3.0);
            numberOfRealRoots = 3;

        } else {
            final double sqrtD = sqrt(D);
            final double u =  cbrt(sqrtD - q);
            final double v = -cbrt(sqrtD + q);
            s[0] = u + v;
            numberOfRealRoots = 1;
        }

        // Subtract A/3 from the roots:
        final double subtrahend = 1.0 / 3.0 * A;
        // Only the filled entries are shifted back, undoing the substitution.
        for (int i = 0; i < numberOfRealRoots; ++i) {
            s[i] -= subtrahend;
        }

        // Return array of the appropriate length:
        switch (numberOfRealRoots) {
            case 3:
                return new double[] { s[0], s[1], s[2] };
            case 2:
                return new double[] { s[0], s[1] };
            case 1:
                return new double[] { s[0] };
            default: return s;
        }
    }

    /**
     * Substitutes x = y - A/4 to get y^4 + py^2 + qy + r, factors that into two quadratics using a
     * root of the resolvent cubic, then shifts the roots back.
     */
    public static double[] solveQuartic(double[] c) {
        // x⁴ + Ax³ + Bx² + Cx + D = 0
        final double A = c[3] / c[4];
        final double B = c[2] / c[4];
        final double C = c[1] / c[4];
        final double D = c[0] / c[4];

        final double sqA = A * A;
        final double p = -3. / 8. * sqA + B;
        final double q = 1. / 8. * sqA * A - 1. / 2. * A * B + C;
        final double r = -3. / 256. * sqA * sqA + 1. / 16. * sqA * B - 1. / 4. * A * C + D;

        final double[] s;

        if (isZero(r)) {
            // no absolute term: y(y^3 + py + q) = 0
            final double[] cubicSolution = solveCubic(new double[] {q, p, 0, 1});
            // y=0 is appended after the cubic's roots and may repeat one of them.
            s = new double[cubicSolution.length + 1];
            System.arraycopy(cubicSolution, 0, s, 0, cubicSolution.length);
            s[cubicSolution.length] = 0;
        } else {
            // solve the resolvent cubic ...
            final double[] cubicSolution = solveCubic(new double[] {1./2. * r * p - 1./8. * q * q, -r, -1./2. * p, 1});
            // ... and take the one real solution ...
            final double z = cubicSolution[0];
            // ... to build two quadratic equations
            double u = z * z - r;
            double v = 2 * z - p;
            // If z^2 - r or 2z - p is negative beyond TOL, the method returns an empty array at
            // once.
            if (isZero(u)) {
                u = 0;
            } else if (u > 0) {
                u = sqrt(u);
            } else {
                return new double[0];
            }
            if (isZero(v)) {
                v = 0;
            } else if (v > 0) {
                v = sqrt(v);
            } else {
                return new double[0];
            }

            // Giving v the sign of q makes the factors' combined y-coefficient 2uv carry q's sign,
            // so their product matches the depressed quartic.
            double[] s1 = solveQuadratic(new double[] {z - u, q < 0 ? -v : v, 1});
            double[] s2 = solveQuadratic(new double[] {z + u, q < 0 ? v : -v, 1});
            // Roots of both factors are concatenated without removing duplicates, so the result
            // holds zero to four entries.
            s = new double[s1.length + s2.length];
            System.arraycopy(s1, 0, s, 0, s1.length);
            System.arraycopy(s2, 0, s, s1.length, s2.length);
        }

        // Subtract A/4 from the roots:
        final double subtrahend = 1. / 4. * A;
        for (int i = 0; i < s.length; ++i) {
            s[i] -= subtrahend;
        }

        return s;
    }

    /**
     * Entries past index 4 are ignored. c={4,2} reaches the linear branch and returns -2; an empty
     * c, or one whose coefficients are all within TOL of zero, yields an empty array.
     */
    public static double[] solve(double[] c) {
        if ((c.length >= 5) && !isZero(c[4])) {
            log.trace("quartic solver: {}*x^4 + {}*x^3 + {}*x^2 + {}*x + {}", c[4], c[3], c[2], c[1], c[0]);
            return solveQuartic(c);
        } else if ((c.length >= 4) && !isZero(c[3])) {
            log.trace("cubic solver: {}*x^3 + {}*x^2 + {}*x + {}", c[3], c[2], c[1], c[0]);
            return solveCubic(c);
        } else if ((c.length >= 3) && !isZero(c[2])) {
            log.trace("quadratic solver: {}*x^2 + {}*x {}", c[2], c[1], c[0]);
            return solveQuadratic(c);
        } else if ((c.length >= 2) && !isZero(c[1])) {
            log.trace("linear solver: {}x {}", c[1], c[0]);
            return new double[] { -c[0] / c[1] };
        } else {
            log.trace("Singular polynomial");
            return new double[0];
        }
    }

}
