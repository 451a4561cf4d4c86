/*
 * Accumulates weighted item counts into a two-dimensional array, one axis per grid dimension. Each
 * accepted item adds its accumulator value to every cell in the cross product of its X and Y
 * indices. The array is sized at construction, and getHistogram returns it directly, so it holds
 * live totals.
 */
package com.landetia.ltg.common.calc.grid;

import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class Histogram2D<T> implements Consumer<T> {
    private final int numIntervalsX;
    private final int numIntervalsY;
    private final double[][] data;
    private final GridDimension<T> gridDimensionX;
    private final GridDimension<T> gridDimensionY;
    private final Function<T, Double> accumulatorFunction;
    
    /**
     * Treats magnitudes below 1E-9 as zero; for example, 5E-10 gives true.
     */
    static boolean isZero(double val) {
        return Math.abs(val) < 1E-9;
    }

    public static <T> Histogram2D<T> of(
            final GridDimension<T> gridDimensionX,
            final GridDimension<T> gridDimensionY,
            final Function<T, Double> accumulatorFunction) {
        return new Histogram2D<T>(gridDimensionX, gridDimensionY, accumulatorFunction);
    }

    private Histogram2D(
            final GridDimension<T> gridDimensionX,
            final GridDimension<T> gridDimensionY,
            final Function<T, Double> accumulatorFunction) {
        this.accumulatorFunction = accumulatorFunction;
        this.gridDimensionX = gridDimensionX;
        this.gridDimensionY = gridDimensionY;
        this.numIntervalsX = gridDimensionX.getUniformInterval().getNumberSteps();
        this.numIntervalsY = gridDimensionY.getUniformInterval().getNumberSteps();
        // Every index that getIndices returns must lie in 0 to step count minus one, or accept
        // throws ArrayIndexOutOfBoundsException.
        this.data = new double[numIntervalsX][numIntervalsY];
    }

    @Override
    public void accept(T t) {
        // Evaluated once per item; a null result throws NullPointerException on unboxing.
        final double accumulateValue = accumulatorFunction.apply(t).doubleValue();
        // An empty index array on either axis adds nothing. X {2,3} with Y {5} and value 1.5 adds
        // 1.5 to both [2][5] and [3][5].
        for (int indexX : gridDimensionX.getIndices(t)) {
            for (int indexY : gridDimensionY.getIndices(t)) {
                data[indexX][indexY] += accumulateValue;
            }
        }
    }

    public double[][] getHistogram() {
        return data;
    }

    public GridDimension<T> getGridDimensionX() {
        return gridDimensionX;
    }

    public GridDimension<T> getGridDimensionY() {
        return gridDimensionY;
    }

    /**
     * An item spanning several cells counts once per cell, so the example above contributes 3.0.
     */
    public double getSum() {
        double out = 0;
        for (int i = 0; i < numIntervalsX; i++) {
            for (int j = 0; j < numIntervalsY; j++) {
                out += data[i][j];
            }
        }
        return out;
    }

}
