package com.landetia.ltg.common.calc.linalg.model.realnd;

import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.linalg.model.RegressionModel;

import org.immutables.value.Value;

/**
 * Interface to represent the result of a linear model regression for an output over the domain of regression input features.
 */
@Value.Immutable
public interface RegressionModelND extends RegressionModel<Point> {
	
	static RegressionModelND of(
			BasisFunctionCollectionND basisFunctionCollectionND,
			Point coefficients) { 
		// Goes through the builder, so a null argument throws NullPointerException and
		// checkConsistency runs on the result.
		return ImmutableRegressionModelND.builder().basisFunctionCollection(basisFunctionCollectionND).coefficients(coefficients).build();
	}
	
	@Override
	BasisFunctionCollectionND getBasisFunctionCollection();
	
}
