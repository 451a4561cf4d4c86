/*
 * Evaluates the monomial basis at x as a dense point of degree + 1 values.
 */
package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;

import org.immutables.value.Value;

/**
 * The monomials 1, x, x^2, ..., x^degree.
 */
@Value.Immutable
public interface BasisFunctionCollection1DPoly extends BasisFunctionCollection1D {

    int getDegree();

    @Override
    default int getNumFunctions() {
        return getDegree() + 1;
    }

    @Override
    default Point apply(final Double x) {
        final double[] out = new double[getNumFunctions()];
        // Powers come from repeated multiplication: x = 2 with degree 2 gives [1, 2, 4], and
        // degree 0 gives [1].
        double power = 1.0;
        for (int i = 0; i < out.length; i++) {
            out[i] = power;
            power *= x;
        }
        return DensePoint.of(out);
    }
}
