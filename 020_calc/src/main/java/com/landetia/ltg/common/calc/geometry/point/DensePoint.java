/*
 * Stores every coordinate of a point in a plain double array, which the factories wrap directly.
 */
package com.landetia.ltg.common.calc.geometry.point;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DensePoint implements Point {

    private final double[] coordinates;

    /**
     * Wraps whatever array the source returns, so with a DensePoint source both points share
     * storage; ofCopy copies instead.
     */
    public static DensePoint of(Point p) {
        return of(p.getCoordinateArray());
    }

    public static DensePoint ofCopy(Point p) {
        final double[] coordinates = new double[p.getNumDimensions()];
        System.arraycopy(p.getCoordinateArray(), 0, coordinates, 0, p.getNumDimensions());
        return of(coordinates);
    }

    public static DensePoint ofZeros(int numDimensions) {
        // Relies on Java zero-filling new arrays.
        return of(new double[numDimensions]);
    }

    public static DensePoint ofOnes(int numDimensions) {
        double[] out = new double[numDimensions];
        for (int i = 0; i < numDimensions; ++i) {
            out[i] = 1.0;
        }
        return of(out);
    }

    public static DensePoint of(double... coordinates) {
        return new DensePoint(coordinates);
    }

    private DensePoint(double[] coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public int getNumDimensions() {
        return coordinates.length;
    }

    @Override
    public double getCoordinate(int dimensionIndex) {
        return coordinates[dimensionIndex];
    }

    @Override
    public double[] getCoordinateArray() {
        // Returns the backing array itself, so writes through it change this point.
        return coordinates;
    }

}
