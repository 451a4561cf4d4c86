/*
 * Exposes a column of Spatial values by passing every row lookup to a SpatialGetter. The getter is
 * either supplied by the caller or built around a plain array by the array constructor. The null
 * map and batch number are kept by the superclass. get does not consult the null map, so callers
 * check for null rows before reading.
 */
package com.vallalor.loom.lang.api.model.providers;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.lang.api.model.types.Spatial;

import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * column provider that provides access to {@link Spatial} values.
 */
public class SpatialColumnProvider extends ObjectColumnProvider<Spatial> {
    public interface SpatialGetter {
        Spatial get(int index);

        ByteBuffer getUnderlyingBuffer();
    }

    /**
     * Getter backed by an array; it has no byte buffer behind it, so getUnderlyingBuffer returns
     * null.
     */
    private class ArraySpatialGetter implements SpatialGetter {
        final Spatial[] values;

        public ArraySpatialGetter(Spatial[] values) { this.values = values; }

        @Override
        public Spatial get(int index) { return values[index]; }

        @Override
        public ByteBuffer getUnderlyingBuffer() {
            return null;
        }
    }

    private final SpatialGetter spatials;


    public SpatialColumnProvider(String name, String type, int size, BitSet nullMap, SpatialGetter spatials,
            int batchNumber) {
        super(name, type, size, nullMap, batchNumber);
        this.spatials = spatials;
    }

    @VisibleForTesting
    public SpatialColumnProvider(String name, String type, int size, BitSet nullMap, Spatial[] values, int batchNumber) {
        super(name, type, size, nullMap, batchNumber);
        this.spatials = new ArraySpatialGetter(values);
    }

    @Override
    public Spatial get(int i) {
        return spatials.get(i);
    }

    public SpatialGetter getSpatialGetter() {
        return spatials;
    }

}
