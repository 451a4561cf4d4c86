package com.landetia.ltg.common.calc.linalg.solver;

import org.immutables.value.Value;

/**
 * The solution of a least-squares solve.
 */
@Value.Immutable
public interface LeastSquaresSolution extends LinearSolverOutput {
}
