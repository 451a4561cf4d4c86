package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.geometry.point.Point;

import org.immutables.value.Value;

/**
 * Interface for back-testing regression solvers in 1-D.
 */
@Value.Immutable
public interface MockProblem1DSolverBenchmark extends MockProblem1D {

    /**
     * @return 1-D point containing coefficients for basis functions in the basis function collection which
     * determine a reference function to fit
     */
    Point getCoefficients();

    /**
     * Derived values are computed once when the immutable instance is built, so getTargetValue
     * does not rebuild the model on each call.
     */
    @Value.Derived
    default RegressionModel1D getReferenceRegressionModel(){
        return RegressionModel1D.of(getBasisFunctionCollection(), getCoefficients());
    }

    @Override
    default double getTargetValue(double x){
        // The target lies in the span of the same basis being fitted.
        return getReferenceRegressionModel().applyAsDouble(x);
    }

}
