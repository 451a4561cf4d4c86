package com.landetia.ltg.common.calc.geometry.point;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An N-dimensional sparse point.
 */
public interface SparsePoint extends Point {
    /**
     * Interface fields are implicitly static final, so every implementation shares this one
     * logger.
     */
    Logger log = LoggerFactory.getLogger(SparsePoint.class);

    /**
     * Fetches the indices of the non-zero values.
     * 
     * @return the non-zero values
     */
    Set<Integer> getNonzeroIndices();

    /**
     * Returns true if the value is non-zero.
     * 
     * @return true if and only if value is non-zero
     */
    boolean isNonzero(int index);

    /**
     * The set of non-zero index values to value mappings.
     * 
     * @return the set of map entries (index to value)
     */
    Set<Map.Entry<Integer, Double>> getEntrySet();

    /**
     * Number of NaN values.
     * 
     * @return a count
     */
    default int numberOfNaN() {
        // Only stored indices are inspected. An absent index reads as zero, which is neither NaN
        // nor infinite, so it cannot change the count.
        int count = 0;
        for (int i : getNonzeroIndices()) {
            if (Double.isNaN(getCoordinate(i))) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Number of Infinite values.
     * 
     * @return a count
     */
    default int numberOfInfinite() {
        int count = 0;
        for (int i : getNonzeroIndices()) {
            if (Double.isInfinite(getCoordinate(i))) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Performs an add operation to a mutable point instance. Efficient version of addToMutable in
     * {@link Point}
     *
     */
    @Override
    default void addToMutable(MutablePoint mutablePoint) {
        log.trace("Efficient add to mutable: only {} out of {}", getNumberNonzeroEntries(), getNumDimensions());

        // Zero entries are skipped because adding zero leaves the accumulator unchanged.
        for (int i : getNonzeroIndices()) {
            mutablePoint.accumulate(i, getCoordinate(i));
        }
    }

    @Override
    default double[] getCoordinateArray() {
        // Indices outside the nonzero set keep the 0.0 that Java places in a new array. Every
        // nonzero index must be below getNumDimensions().
        double[] out = new double[getNumDimensions()];
        for (int i : getNonzeroIndices()) {
            out[i] = getCoordinate(i);
        }
        return out;
    }

    /**
     * {@inheritDoc}
     *
     * Efficient solution that iterates over the non-zero values.
     */
    @Override
    default double dot(Point other) {
        log.trace("Efficient dot: only {} out of {}", getNumberNonzeroEntries(), getNumDimensions());
        verifySameNumDimensions(other);
        double sum = 0;
        // Products are never formed at indices where this point is zero. A NaN or infinite
        // coordinate of other at such an index therefore never reaches the sum.
        for (int i : getNonzeroIndices()) {
            sum += getCoordinate(i) * other.getCoordinate(i);
        }
        return sum;
    }

    /**
     * {@inheritDoc}
     *
     * Efficient solution that iterates over the non-zero values.
     */
    @Override
    default Point add(Point other) {
        log.trace("Efficient add: only {} out of {}", getNumberNonzeroEntries(), getNumDimensions());
        verifySameNumDimensions(other);
        double[] out = new double[getNumDimensions()];
        // Starts from a copy of other's coordinates, so only this point's nonzero entries need
        // adding. The result is dense.
        System.arraycopy(other.getCoordinateArray(), 0, out, 0, getNumDimensions());
        for (int i : getNonzeroIndices()) {
            out[i] += getCoordinate(i);
        }
        return DensePoint.of(out);
    }

    @Override
    default Point scale(double scale) {
        log.trace("Efficient scale: only {} out of {}", getNumberNonzeroEntries(), getNumDimensions());
        // The result stays sparse over the same index set, unlike the dense result of the default.
        MutableSparsePoint out = MutableSparsePoint.of(getNumDimensions());
        for (int i : getNonzeroIndices()) {
            out.put(i, getCoordinate(i) * scale);
        }
        return out;
    }
}
