package com.landetia.ltg.common.calc.linalg.solver;

import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.linalg.matrix2d.Matrix2D;

import org.immutables.value.Value;

/**
 * The system A x = b to solve in the least-squares sense: one matrix row and one vector entry per
 * training sample, one matrix column per unknown.
 */
@Value.Immutable
public interface LinearSolverInput {

    Matrix2D getMatrix();

    Point getVector();

    @Value.Default
    default int getNumTrainingSamples() {
        return getMatrix().getNumRows();
    }

    @Value.Default
    default int getNumUnknowns() {
        return getMatrix().getNumColumns();
    }

    /**
     * Throws when the matrix and the vector disagree on the number of samples.
     */
    default void ensureSameRowSize() {
        if (getMatrix().getNumRows() != getVector().getNumDimensions()) {
            throw new IllegalArgumentException(String.format("Matrix has %d rows but vector has %d entries",
                    getMatrix().getNumRows(), getVector().getNumDimensions()));
        }
    }
}
