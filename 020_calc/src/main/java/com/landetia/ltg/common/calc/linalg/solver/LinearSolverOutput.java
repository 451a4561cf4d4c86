package com.landetia.ltg.common.calc.linalg.solver;

import com.landetia.ltg.common.calc.geometry.point.Point;

import org.immutables.value.Value;

/**
 * A solution x of a linear system, with the model output A x and its residuals.
 */
public interface LinearSolverOutput {

    LinearSolverInput getInput();

    Point getSolution();

    @Value.Lazy
    default Point getModelOutput() {
        return getInput().getMatrix().multiply(getSolution());
    }

    /**
     * b - A x, one entry per training sample.
     */
    @Value.Lazy
    default Point getResidualArray() {
        return getInput().getVector().subtract(getModelOutput());
    }

    /**
     * Root-mean-square residual relative to the root-mean-square of b.
     */
    @Value.Lazy
    default double getNormalizedResidualRMS() {
        return Math.sqrt(getResidualArray().getMagnitudeSquared()
                / (getInput().getVector().getMagnitudeSquared() + 1.0E-9));
    }
}
