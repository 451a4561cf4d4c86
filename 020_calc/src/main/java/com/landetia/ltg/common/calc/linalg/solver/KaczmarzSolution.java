/*
 * Describes a solver output that also records its iteration number, whether it is final, and the
 * change in the solution vector's norm.
 */
package com.landetia.ltg.common.calc.linalg.solver;

import org.immutables.value.Value;

@Value.Immutable
public interface KaczmarzSolution extends LinearSolverOutput {
    boolean isFinalSolution();

    int getIterationNumber();

    double getSolutionVectorNormDifference();
}
