/*
 * Declares in-place writes to a point: setting a coordinate or adding to it.
 */
package com.landetia.ltg.common.calc.geometry.point;

public interface MutablePoint {

    void put(final int dimension, double value);

    void accumulate(final int dimension, double value);
}
