/*
 * Turns a MockProblemND into a benchmark with a fixed target function and measures how well a
 * fitted model tracks it. Each metric draws its own fresh random inputs.
 */
package com.landetia.ltg.common.calc.linalg.model.realnd;

import com.landetia.ltg.common.calc.geometry.point.DensePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.function.ToDoubleFunction;

import org.hipparchus.stat.descriptive.DescriptiveStatistics;
import org.immutables.value.Value;

/**
 * Interface to represent a regression benchmark problem
 *
 */
@Value.Immutable
public interface MockProblemNDModelBenchmark extends MockProblemND {
	
	ToDoubleFunction<Point> targetFunction();
	
	@Override
	default double getTargetValue(Point x) {
		return targetFunction().applyAsDouble(x);
	}
	
	
	/**
	 * Root mean square of target minus model over 100 new random points, e.g. an error of 0.2 at
	 * every point gives 0.2.
	 */
	default double getRMSE(RegressionModelND model) {
		int numSamples = 100;
		
		double errorSqSum = 0.0;
		
		for(int i=0; i<numSamples; i++) {
			Point x = getRandomInput();
			
			double yModel = model.applyAsDouble(x);
			double yRef = getTargetValue(x);
			double yDiff = yRef - yModel;
			
			errorSqSum += yDiff*yDiff;
		}
		
		return Math.sqrt(errorSqSum/numSamples);
		
	}
	
	/**
	 * Uses the spread of the error rather than its size, so a constant offset such as 0.5 at every
	 * point scores 0, which matters because differential observations cannot fix such an offset.
	 */
	default double getRMSEDiff(RegressionModelND model) {
		int numSamples = 100;
		
		DescriptiveStatistics stats = new DescriptiveStatistics();
		
		for(int i=0; i<numSamples; i++) {
			Point x = getRandomInput();
			
			double yModel = model.applyAsDouble(x);
			double yRef = getTargetValue(x);
			
			stats.accept(yRef - yModel);
		}
		
		// Variance of the model error
		return Math.sqrt(stats.getVariance());
		
	}
	
	/**
	 * Prints a header and then one row per random point, where the diff column is model minus
	 * target, the opposite sign to the RMSE error.
	 */
	default String getComparisonValuesString(RegressionModelND model, int numPoints) {
		StringBuilder out = new StringBuilder();
		
		out.append(" x     yRef yModel diff");
		
		for(int i=0; i<numPoints; i++) {
			Point x = getRandomInput();
			
			double yModel = model.applyAsDouble(x);
			double yRef = getTargetValue(x);
			
			out.append(String.format("%n%s %5.2f %5.2f %5.2f", DensePoint.of(x).toPrintString(), yRef, yModel, yModel - yRef));
		}
		
		return out.toString();
	}
}
