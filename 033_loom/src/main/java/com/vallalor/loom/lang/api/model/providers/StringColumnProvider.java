/*
 * Exposes a column of String values through a StringGetter, either one handed in or an array
 * wrapped in ArrayStringGetter. Name, type, size, null map and batch number are held by the
 * superclass. get reads the getter directly and never checks the null map.
 */
package com.vallalor.loom.lang.api.model.providers;

import com.google.common.annotations.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * column provider that provides access to {@link String} values.
 */
public class StringColumnProvider extends ObjectColumnProvider<String> {

    public interface StringGetter {
        String get(int index);

        ByteBuffer getUnderlyingBuffer();
    }

    /**
     * Keeps a reference to the caller's array, so later writes to that array show through get;
     * getUnderlyingBuffer returns null as there is no buffer.
     */
    private class ArrayStringGetter implements StringGetter {
        final String[] values;

        public ArrayStringGetter(String[] values) { this.values = values; }

        @Override
        public String get(int index) { return values[index]; }

        @Override
        public ByteBuffer getUnderlyingBuffer() {
            return null;
        }
    }

    private final StringGetter strings;


    public StringColumnProvider(String name, String type, int size, BitSet nullMap, String[] values, int batchNumber) {
        super(name, type, size, nullMap, batchNumber);
        strings = new ArrayStringGetter(values);
    }

    public StringColumnProvider(String name, String type, int size, BitSet nullMap, StringGetter strings, int batchNumber) {
        super(name, type, size, nullMap, batchNumber);
        this.strings = strings;
    }

    @Override
    public String get(int i) {
        return strings.get(i);
    }

    /**
     * Builds a provider that is handed this one's getter and null map and differs only in batch
     * number, so both read the same values.
     */
    @VisibleForTesting
    public StringColumnProvider createWithNewBatch(int newBatchNumber) {
        return new StringColumnProvider(getName(), getType(), getSize(), getNullMap(), strings, newBatchNumber);
    }

    public StringGetter getStringGetter() {
        return strings;
    }
}
