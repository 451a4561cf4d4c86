/*
 * Solves A x = b by Kaczmarz row projections starting from the zero vector, updating x in place so
 * each row sees the changes made by earlier rows in the same sweep. After each sweep it measures
 * how far x moved. It stops when that distance drops below the minimum norm difference or the
 * iteration cap is reached. It then reports the distance, the sweep count and whether convergence
 * ended the loop.
 */
package com.landetia.ltg.common.calc.linalg.solver;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.function.Function;

import org.immutables.value.Value;

/**
 * Iterative (Kaczmarz) row-action solver: each sweep projects the estimate onto each row's
 * hyperplane, relaxed by alpha, until the estimate moves less than the minimum norm difference
 * or the iteration limit is reached. Suits large sparse systems.
 */
@Value.Immutable
public interface KaczmarzSolver extends Function<LinearSolverInput, KaczmarzSolution> {

    @Value.Default
    default double getAlpha() {
        return 1.0;
    }

    @Value.Default
    default int getMaxNumIterations() {
        return 100;
    }

    @Value.Default
    default double getMinimumNormDifference() {
        return 1.0E-6;
    }

    @Override
    default KaczmarzSolution apply(final LinearSolverInput input) {
        final double[] x = new double[input.getNumUnknowns()];
        final double[] b = input.getVector().getCoordinateArray();
        // Infinity forces at least one sweep; with a cap of 0, x stays zero and isFinalSolution is
        // false.
        double normDiff = Double.POSITIVE_INFINITY;
        int iteration = 0;
        while (iteration < getMaxNumIterations() && normDiff >= getMinimumNormDifference()) {
            final double[] before = x.clone();
            for (int i = 0; i < input.getNumTrainingSamples(); i++) {
                final Point row = input.getMatrix().getRow(i);
                final double rowNormSq = row.getMagnitudeSquared();
                // An all-zero row would divide by zero, so it is skipped.
                if (rowNormSq == 0) {
                    continue;
                }
                // Example with alpha 1: row (1, 1), b = 2 and x = (0, 0) give step (2 - 0) / 2 =
                // 1, moving x to (1, 1), which meets that row exactly.
                final double step = getAlpha() * (b[i] - row.dot(DensePoint.of(x))) / rowNormSq;
                final double[] r = row.getCoordinateArray();
                for (int j = 0; j < x.length; j++) {
                    x[j] += step * r[j];
                }
            }
            normDiff = Math.sqrt(DensePoint.of(x).subtract(DensePoint.of(before)).getMagnitudeSquared());
            iteration++;
        }
        return ImmutableKaczmarzSolution.builder()
                .input(input)
                .solution(DensePoint.of(x))
                .isFinalSolution(normDiff < getMinimumNormDifference())
                .iterationNumber(iteration)
                .solutionVectorNormDifference(normDiff)
                .build();
    }
}
