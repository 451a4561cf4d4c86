/*
 * Accumulates a running count, sum, sum of base-10 logs of absolute values, min and max from each
 * value passed to accept, giving mean and geometric mean without storing the values.
 */
package com.landetia.ltg.common.calc.util;

import java.util.function.DoubleConsumer;

/**
 * Produces min/max, mean, geometric mean from streaming data.
 *
 */
public class StreamingStats implements DoubleConsumer {
    private long count = 0;
    private double sum = 0;
    private double sumLog = 0;
    private double min = Double.POSITIVE_INFINITY;
    private double max = Double.NEGATIVE_INFINITY;

    public static StreamingStats of() {
        return new StreamingStats();
    }

    private StreamingStats() {
        // private constructor
    }

    @Override
    public void accept(double value) {
        ++count;
        sum += value;
        // Uses the absolute value, so the geometric mean ignores sign; a single zero drives sumLog
        // to negative infinity and the geometric mean to 0.
        sumLog += Math.log10(Math.abs(value));
        min = Math.min(min, value);
        max = Math.max(max, value);
    }

    public long getCount() {
        return count;
    }

    public double getSum() {
        return sum;
    }

    /**
     * With no values accepted this is 0/0, so NaN, while min and max keep their infinite starting
     * values.
     */
    public double getMean() {
        return sum / count;
    }

    public double getGeometricMean() {
        return Math.pow(10, sumLog / count);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
