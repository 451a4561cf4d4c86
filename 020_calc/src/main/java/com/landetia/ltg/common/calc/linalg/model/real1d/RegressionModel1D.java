/*
 * Defines immutable 1-D regression models that pair a 1-D basis function collection with a
 * coefficient point.
 */
package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.linalg.model.RegressionModel;

import org.immutables.value.Value;

@Value.Immutable
public interface RegressionModel1D extends RegressionModel<Double> {

    static RegressionModel1D of(BasisFunctionCollection1D basisFunctionCollection1D, Point coefficients){

        return ImmutableRegressionModel1D.builder()
                .basisFunctionCollection(basisFunctionCollection1D)
                .coefficients(coefficients)
                .build();
    }

    /**
     * Narrows the inherited return type so callers get a 1-D collection without casting.
     */
    @Override
    public BasisFunctionCollection1D getBasisFunctionCollection();

}
