package com.landetia.ltg.common.calc.grid;

import com.landetia.ltg.common.calc.geometry.ImmutableMonotonic2dCurve;
import com.landetia.ltg.common.calc.geometry.Monotonic2dCurve;
import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

/**
 * Specialized 1D histogram. Useful for making partial pdf/cdf/ccdf/percentiles
 */
@Slf4j
public final class Histogram1D<T> implements Consumer<T> {
    private final int numIntervals;
    /**
     * Accumulated value of each histogram bin.
     */
    private final double[] data;
    /**
     * Grid dimension of the given interval.
     */
    private final GridDimension<T> gridDimension;
    /**
     * Function that accumulates the events.
     */
    private final Function<T, Double> accumulatorFunction;

    /**
     * Totals whose magnitude is below 1e-9 count as zero. getPmf and getCdf then yield NaN instead
     * of dividing by a near-zero sum.
     */
    static boolean isZero(double val) {
        return Math.abs(val) < 1e-9;
    }

    /**
     * Factory.
     *
     * @param gridDimension       grid dimension that calculates bin indices
     * @param accumulatorFunction a function that determines what value should be added to each bin
     */
    public static <T> Histogram1D<T> of(GridDimension<T> gridDimension, Function<T, Double> accumulatorFunction) {
        return new Histogram1D<>(gridDimension, accumulatorFunction);
    }

    /**
     * Constructor.
     *
     * @param gridDimension       grid dimension that calculates bin indices
     * @param accumulatorFunction a function that determines what value should be added to each bin
     */
    private Histogram1D(GridDimension<T> gridDimension, Function<T, Double> accumulatorFunction) {
        this.gridDimension = gridDimension;
        this.accumulatorFunction = accumulatorFunction;
        // There is one bin per step of the uniform interval. The bin count is fixed here and never
        // resized.
        numIntervals = gridDimension.getUniformInterval().getNumberSteps();
        data = new double[numIntervals];
    }

    @Override
    public void accept(T t) {
        // The value is computed once per event and then added to every bin the dimension returns.
        // An event mapped to two bins adds it twice, and one mapped to none is ignored. A null
        // result throws NullPointerException on unboxing.
        double accumulateValue = accumulatorFunction.apply(t);
        for (int index : gridDimension.getIndices(t)) {
            data[index] += accumulateValue;
        }
    }

    /**
     * @return the simple accumulated histogram (no normalization performed)
     */
    public double[] getHistogram() {
        // Returns the live array, so changes made through it alter the histogram.
        return data;
    }

    /**
     * @return the underlying grid dimension
     */
    public GridDimension<T> getGridDimension() {
        return gridDimension;
    }

    /**
     * @return the sum of the histogram.
     */
    public double getSum() {
        double out = 0d;
        for (double d : data)
            out += d;
        return out;
    }

    /**
     * @return the probability mass function based on the accumulating function.
     */
    public double[] getPmf() {
        double total = getSum();
        boolean isTotalZero = isZero(total);
        double[] out = new double[numIntervals];
        for (int i = 0; i < numIntervals; i++) {
            // Example: data {1, 3} gives {0.25, 0.75}; all-zero data gives all NaN.
            out[i] = isTotalZero ? Double.NaN : data[i] / total;
        }
        return out;
    }

    /**
     * @return the cumulative distribution function from the accumulating function.
     */
    public double[] getCdf() {
        double[] out = new double[numIntervals];
        double total = getSum();
        boolean isTotalZero = isZero(total);
        double cumSum = 0d;
        for (int i = 0; i < numIntervals; i++) {
            // Running sum of the pmf. Example: data {1, 3} gives {0.25, 1.0}. The last value may
            // differ from 1 by rounding.
            cumSum += isTotalZero ? Double.NaN : data[i] / total;
            out[i] = cumSum;
        }
        return out;
    }

    /**
     * @return the CDF but first point at (out.getFirst(), 0) and last point (out.getLast(), 1)
     */
    public Monotonic2dCurve getCdfCurve() {
        UniformSampledInterval uniformSampledInterval = getGridDimension().getUniformInterval();
        double[] cdf = getCdf();
        ArrayList<Point2D> cdfCoordinateList = new ArrayList<>(cdf.length + 1);
        // The curve has cdf.length + 1 points: each bin start plus the last bin's end. The y value
        // at the start of bin i is the mass of the bins before it, with the ends pinned to 0 and
        // 1. Example: bins [0,1) and [1,2) with data {1, 3} give (0,0), (1,0.25), (2,1).
        cdfCoordinateList.add(Point2D.of(uniformSampledInterval.getSegment(0).getStart(), 0d));
        for (int i = 1; i < cdf.length; i++) {
            cdfCoordinateList.add(Point2D.of(uniformSampledInterval.getSegment(i).getStart(), cdf[i - 1]));
        }
        cdfCoordinateList.add(Point2D.of(uniformSampledInterval.getSegment(cdf.length - 1).getEnd(), 1d));
        return ImmutableMonotonic2dCurve
                                        .builder()
                                        .points(cdfCoordinateList)
                                        .build();
    }

    /**
     * Given a percentage in the range [0,100]
     *
     * @param p percentages to get values for
     * @return values of the histogram at those percentages
     * @throws IllegalArgumentException any p is less than 0 or greater than 100
     */
    public double[] getPercentiles(double[] p) throws IllegalArgumentException {
        // The CDF curve is rebuilt on every call.
        Monotonic2dCurve cdfCurve = getCdfCurve();
        double[] out = new double[p.length];
        for (int i = 0; i < p.length; i++) {
            // Validation happens per element, so an invalid value throws even after earlier ones
            // were computed, and nothing is returned.
            if (p[i] < 0) {
                throw new IllegalArgumentException("Percentiles must be greater than or equal to 0");
            } else if (p[i] > 100) {
                throw new IllegalArgumentException("Percentiles must be less than or equal to 100");
            }
            // Converts percent to the [0, 1] range of the CDF and reads the matching x value from
            // the curve.
            out[i] = cdfCurve.getX(p[i] / 100.0);
        }
        return out;
    }

    /**
     * @return the most frequent value
     */
    public double getMode() {
        int peakIndex = 0;
        double peakValue = 0;
        for (int i = 0; i < numIntervals; i++) {
            // Compares absolute values, so a large negative bin can be the mode. Ties keep the
            // earliest bin, and if all bins are zero, bin 0 is used.
            if (Math.abs(data[i]) > peakValue) {
                peakValue = Math.abs(data[i]);
                peakIndex = i;
            }
        }
        // Returns the bin center, not an observed value. Example: bin [2, 4) gives 3.
        return gridDimension.getUniformInterval().getSegment(peakIndex).getCenter();
    }
}
