/*
 * Builds a synthetic regression test problem: random inputs in the unit cube are fed to an
 * implementor-supplied target function, and Gaussian noise is added to form observation sets.
 * Direct observations pair one input with its noisy value. Differential observations pair two
 * inputs with the noisy difference of their values. The four estimation methods turn one of these
 * sets into solver input through the basis function collection, solve it, and wrap the
 * coefficients as a regression model. Each estimation call draws a fresh observation set.
 */
package com.landetia.ltg.common.calc.linalg.model.realnd;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;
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

/**
 * Interface to represent a mock linear system problem for testing.
 *
 */
public interface MockProblemND {
	
	BasisFunctionCollectionND getBasisFunctionCollection();
	
	@Value.Default
	default int getNumSamples() {
		return 1000;
	}
	
	@Value.Default
	default Random getRandom() {
		return new Random(1);
	}
	
	/**
	 * Standard deviation for output noise 
	 */
	@Value.Default
	default double getNoiseStdDev() {
		return 0.1;
	}
	
	/**
	 * Draws one coordinate per dimension of the basis collection, each uniform in [0, 1) from
	 * getRandom().
	 */
	default Point getRandomInput() {
		double[] x = new double[getBasisFunctionCollection().getNumDimensions()];
				
		for(int d=0; d<x.length; d++) {
			x[d] = getRandom().nextDouble();
		}
		
		return DensePoint.of(x);
	}
	
	double getTargetValue(Point point);
	
	/**
	 * Zero-mean Gaussian scaled by the configured deviation, e.g. a standard draw of 1.5 with the
	 * 0.1 default gives 0.15.
	 */
	default double getNoiseSample() {
		return getNoiseStdDev() * getRandom().nextGaussian();
	}
	
	/**
	 * Produces getNumSamples() pairs of input and target value, with independent noise added to
	 * each target.
	 */
	default List<Tuple<Point, Double>> getObservationPairs() {
		List<Tuple<Point, Double>> out = new ArrayList<>(getNumSamples());
		
		for(int i=0; i<getNumSamples(); i++) {
			Point x = getRandomInput();
			double y = getTargetValue(x);
			
			out.add(Tuple.of(x, y + getNoiseSample()));
		}
		
		return out;
	}
	
	/**
	 * Each sample uses two independent inputs, and its target is y1 - y2 plus a single noise draw
	 * rather than one per point.
	 */
	default List<Tuple<Tuple<Point, Point>, Double>> getDifferentialObservationPairs() {
		List<Tuple<Tuple<Point, Point>, Double>> out = new ArrayList<>(getNumSamples());
		
		for(int i=0; i<getNumSamples(); i++) {
			Point x1 = getRandomInput();
			double y1 = getTargetValue(x1);
			
			Point x2 = getRandomInput();
			double y2 = getTargetValue(x2);
			
			out.add(
					Tuple.of(
							Tuple.of(x1, x2),
							y1 - y2 + getNoiseSample()));
		}
		
		return out;
	}
	
	/**
	 * Direct observations go to the dense solver input, and the solution coefficients are paired
	 * with the same basis collection to form the model.
	 */
	default Tuple<LeastSquaresSolution, RegressionModelND> getEstimatedModelDirect(LeastSquaresSolver solver) {
		BasisFunctionCollectionND basisFunctions = getBasisFunctionCollection();
		
		LinearSolverInput input = basisFunctions.getDirectDenseSolverInput(getObservationPairs());
		LeastSquaresSolution soln = solver.apply(input);
		return Tuple.of(soln, RegressionModelND.of(basisFunctions, soln.getSolution()));
	}
	
	default Tuple<LeastSquaresSolution, RegressionModelND> getEstimatedModelDifferential(LeastSquaresSolver solver) {
		BasisFunctionCollectionND basisFunctions = getBasisFunctionCollection();
		
		LinearSolverInput input = basisFunctions.getDifferentialDenseSolverInput(getDifferentialObservationPairs());
		LeastSquaresSolution soln = solver.apply(input);
		return Tuple.of(soln, RegressionModelND.of(basisFunctions, soln.getSolution()));
	}
	
	/**
	 * Uses the sparse form of the solver input, unlike the least-squares overloads.
	 */
	default Tuple<KaczmarzSolution, RegressionModelND> getEstimatedModelDirect(KaczmarzSolver solver) {
		BasisFunctionCollectionND basisFunctions = getBasisFunctionCollection();
		
		LinearSolverInput input = basisFunctions.getDirectSparseSolverInput(getObservationPairs());
		KaczmarzSolution soln = solver.apply(input);
		return Tuple.of(soln, RegressionModelND.of(basisFunctions, soln.getSolution()));
	}
	
	default Tuple<KaczmarzSolution, RegressionModelND> getEstimatedModelDifferential(KaczmarzSolver solver) {
		BasisFunctionCollectionND basisFunctions = getBasisFunctionCollection();
		
		LinearSolverInput input = basisFunctions.getDifferentialSparseSolverInput(getDifferentialObservationPairs());
		KaczmarzSolution soln = solver.apply(input);
		return Tuple.of(soln, RegressionModelND.of(basisFunctions, soln.getSolution()));
	}
}
