/*
 * Defines synthetic 1D regression problems: an implementation supplies the exact target function,
 * and the defaults give a degree-4 polynomial basis, 1000 samples, a generator seeded with 1 and a
 * noise standard deviation of 0.1. The sampling methods draw x uniformly in [0, 1) from that
 * generator and add Gaussian noise to the target value. The estimation methods turn the samples
 * into a dense or sparse solver input, run the given solver, and wrap its solution as a model over
 * the same basis.
 */
package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.linalg.solver.KaczmarzSolution;
import com.landetia.ltg.common.calc.linalg.solver.KaczmarzSolver;
import com.landetia.ltg.common.calc.linalg.solver.LeastSquaresSolution;
import com.landetia.ltg.common.calc.linalg.solver.LeastSquaresSolver;
import com.landetia.ltg.common.calc.linalg.solver.LinearSolverInput;
import com.landetia.ltg.common.calc.util.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.immutables.value.Value;

public interface MockProblem1D {
    // Default implementations
    @Value.Default
    default BasisFunctionCollection1D getBasisFunctionCollection() {
        return ImmutableBasisFunctionCollection1DPoly.builder()
                .degree(4).build();
    }

    @Value.Default
    default int getNumSamples() {
        return 1000;
    }

    @Value.Default
    default Random getRandom() {
        // The fixed seed makes runs repeatable; if each call returned a fresh generator, every
        // draw would restart the same sequence.
        return new Random(1);
    }

    @Value.Default
    default double getNoiseStdDev() {
        return 0.1;
    }

    double getTargetValue(double x);

    default double getNoiseSample() {
        // Scales a standard normal draw, e.g. 0.1 * 1.5 gives 0.15; it shares the generator used
        // for the x values.
        return this.getNoiseStdDev() * this.getRandom().nextGaussian();
    }

    default List<Tuple<Double, Double>> getObservationPairs() {
        List<Tuple<Double, Double>> out = new ArrayList<>(this.getNumSamples());
        for (int i = 0; i < this.getNumSamples(); i++) {
            // x values and noise are drawn alternately from one generator, so reordering these
            // calls changes every sample for a given seed.
            double x = this.getRandom().nextDouble();
            double y = this.getTargetValue(x);
            out.add(Tuple.of(x, y + this.getNoiseSample()));
        }
        return out;
    }

    default List<Tuple<Tuple<Double, Double>, Double>> getDifferentialObservationPairs() {
        List<Tuple<Tuple<Double, Double>, Double>> out = new ArrayList<>(this.getNumSamples());
        for (int i = 0; i < this.getNumSamples(); i++) {
            double x1 = this.getRandom().nextDouble();
            double y1 = this.getTargetValue(x1);
            double x2 = this.getRandom().nextDouble();
            double y2 = this.getTargetValue(x2);
            // One noise term is added to the difference, not one for each endpoint.
            out.add(Tuple.of(Tuple.of(x1, x2), y1 - y2 + this.getNoiseSample()));
        }
        return out;
    }

    default Tuple<LeastSquaresSolution, RegressionModel1D> getEstimatedModelDirect(LeastSquaresSolver solver) {
        BasisFunctionCollection1D basisFunctions = this.getBasisFunctionCollection();
        // The least-squares overloads build dense input, while the Kaczmarz overloads below build
        // sparse input from the same kind of samples.
        LinearSolverInput input = basisFunctions.getDirectDenseSolverInput(this.getObservationPairs());
        LeastSquaresSolution soln = solver.apply(input);
        return Tuple.of(soln, RegressionModel1D.of(basisFunctions, soln.getSolution()));
    }

    default Tuple<LeastSquaresSolution, RegressionModel1D> getEstimatedModelDifferential(LeastSquaresSolver solver) {
        BasisFunctionCollection1D basisFunctions = this.getBasisFunctionCollection();
        LinearSolverInput input = basisFunctions.getDifferentialDenseSolverInput(this.getDifferentialObservationPairs());
        LeastSquaresSolution soln = solver.apply(input);
        return Tuple.of(soln, RegressionModel1D.of(basisFunctions, soln.getSolution()));
    }

    default Tuple<KaczmarzSolution, RegressionModel1D> getEstimatedModelDirect(KaczmarzSolver solver) {
        BasisFunctionCollection1D basisFunctions = this.getBasisFunctionCollection();
        LinearSolverInput input = basisFunctions.getDirectSparseSolverInput(this.getObservationPairs());
        KaczmarzSolution soln = solver.apply(input);
        return Tuple.of(soln, RegressionModel1D.of(basisFunctions, soln.getSolution()));
    }

    default Tuple<KaczmarzSolution, RegressionModel1D> getEstimatedModelDifferential(KaczmarzSolver solver) {
        BasisFunctionCollection1D basisFunctions = this.getBasisFunctionCollection();
        LinearSolverInput input = basisFunctions.getDifferentialSparseSolverInput(this.getDifferentialObservationPairs());
        KaczmarzSolution soln = solver.apply(input);
        return Tuple.of(soln, RegressionModel1D.of(basisFunctions, soln.getSolution()));
    }
}
