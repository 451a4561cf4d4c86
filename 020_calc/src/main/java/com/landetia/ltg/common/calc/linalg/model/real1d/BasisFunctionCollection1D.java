package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.linalg.model.BasisFunctionCollection;

/**
 * Basis functions of one real variable.
 */
public interface BasisFunctionCollection1D extends BasisFunctionCollection<Double> {
}
