package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.geometry.OrderedRealArray;
import com.landetia.ltg.common.calc.geometry.point.MutableSparsePoint;
import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.util.BSplineCollection;

import org.immutables.value.Value;

/**
 * B-spline basis on [minValue, maxValue] with the given interior knots; at most degree + 1
 * functions are non-zero at any x, so the output point is sparse.
 */
@Value.Immutable
public interface BasisFunctionCollectionBSpline extends BasisFunctionCollection1D {

    double getMinValue();

    double getMaxValue();

    OrderedRealArray getInteriorKnots();

    @Value.Default
    default int getDegree() {
        return 3;
    }

    @Value.Derived
    default BSplineCollection getBSplineCollection() {
        return BSplineCollection.of(getMinValue(), getMaxValue(), getInteriorKnots().getArray(), getDegree());
    }

    @Override
    @Value.Derived
    default int getNumFunctions() {
        return getBSplineCollection().getNumFunctions();
    }

    @Override
    default Point apply(final Double x) {
        return MutableSparsePoint.of(getBSplineCollection().apply(x));
    }
}
