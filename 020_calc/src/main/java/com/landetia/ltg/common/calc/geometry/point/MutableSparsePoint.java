/*
 * Keeps a point with a fixed dimension count as a map of its nonzero coordinates only. Writes
 * through put or accumulate drop values within EPS of zero, so a coordinate that becomes near zero
 * leaves the map, and absent keys read as 0. The nonzero count and index set therefore come
 * straight from the map.
 */
package com.landetia.ltg.common.calc.geometry.point;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MutableSparsePoint implements SparsePoint, MutablePoint {

    /**
     * Absolute threshold below which a value counts as zero and is removed from the map rather
     * than stored.
     */
    private final static double EPS = 1.e-15d;

    private final int numDimensions;
    private final HashMap<Integer, Double> data;

    public static MutableSparsePoint of(int numDimensions) {
        return new MutableSparsePoint(numDimensions);
    }

    public static MutableSparsePoint of(final double... coordinates) {
        final MutableSparsePoint out = of(coordinates.length);
        for (int i = 0; i < coordinates.length; ++i) {
            out.put(i, coordinates[i]);
        }
        return out;
    }

    /**
     * Sparse sources are copied entry by entry; other points are copied through their full
     * coordinate array, where put drops the zeros.
     */
    public static MutableSparsePoint of(final Point x) {
        if (x instanceof SparsePoint) {
            return of((SparsePoint) x);
        }
        return of(x.getCoordinateArray());
    }

    public static MutableSparsePoint of(final SparsePoint x) {
        MutableSparsePoint out = of(x.getNumDimensions());
        for (final int i : x.getNonzeroIndices()) {
            out.put(i, x.getCoordinate(i));
        }
        return out;
    }

    private MutableSparsePoint(int numDimensions) {
        this.numDimensions = numDimensions;
        this.data = new HashMap<>();
    }

    @Override
    public void put(final int i, double value) {
        checkIndex(i);
        if (Math.abs(value) < EPS) {
            data.remove(i);
        } else {
            data.put(i, value);
        }
    }

    @Override
    public void accumulate(final int i, double value) {
        // Missing entries read as 0, so accumulating 2.0 onto an unset coordinate stores 2.0, and
        // a later -2.0 removes the entry again.
        put(i, getCoordinate(i)+value);
    }

    @Override
    public Set<Map.Entry<Integer, Double>> getEntrySet() {
        // HashMap entrySet and keySet, returned here and by getNonzeroIndices, are live views, so
        // they reflect later writes, and iterating one while calling put or accumulate throws
        // ConcurrentModificationException.
        return data.entrySet();
    }

    @Override
    public int getNumDimensions() {
        return numDimensions;
    }

    @Override
    public int getNumberNonzeroEntries() {
        return data.size();
    }

    @Override
    public Set<Integer> getNonzeroIndices() {
        return data.keySet();
    }

    @Override
    public boolean isNonzero(final int i) {
        return data.containsKey(i);
    }

    @Override
    public double getCoordinate(final int i) {
        checkIndex(i);
        return data.getOrDefault(i, 0d);
    }

}
