/*
 * Forms the normal matrix A^T A from a dense copy of A, adds lambda to its diagonal and solves it
 * against A^T b with a Cholesky factorisation.
 */
package com.landetia.ltg.common.calc.linalg.solver;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;

import java.util.function.Function;

import org.hipparchus.linear.Array2DRowRealMatrix;
import org.hipparchus.linear.ArrayRealVector;
import org.hipparchus.linear.CholeskyDecomposition;
import org.hipparchus.linear.RealMatrix;

import org.immutables.value.Value;

/**
 * Solves the normal equations (A^T A + lambda I) x = A^T b; lambda is the ridge (Tikhonov)
 * regularization, 0 for plain least squares.
 */
@Value.Immutable
public interface LeastSquaresSolver extends Function<LinearSolverInput, LeastSquaresSolution> {

    @Value.Default
    default double getLambda() {
        return 0.0;
    }

    @Override
    default LeastSquaresSolution apply(final LinearSolverInput input) {
        final RealMatrix a = new Array2DRowRealMatrix(input.getMatrix().toDenseArray(), false);
        final RealMatrix normal = a.transposeMultiply(a);
        // Cholesky needs a symmetric positive definite matrix, so with lambda 0 A must have full
        // column rank or the decomposition rejects it; a positive lambda raises every eigenvalue
        // by lambda.
        for (int i = 0; i < normal.getRowDimension(); i++) {
            normal.addToEntry(i, i, getLambda());
        }
        final double[] rhs = a.transpose().operate(input.getVector().getCoordinateArray());
        final double[] x = new CholeskyDecomposition(normal).getSolver().solve(new ArrayRealVector(rhs, false)).toArray();
        return ImmutableLeastSquaresSolution.builder().input(input).solution(DensePoint.of(x)).build();
    }
}
