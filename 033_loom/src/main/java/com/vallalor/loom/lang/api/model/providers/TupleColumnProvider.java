/*
 * Presents a tuple-valued column as an array of member column providers, one per tuple member. It
 * uses a TupleAdaptor to assemble or compare a row's members on demand instead of storing tuples.
 * The provider's own null map marks whole-tuple nulls, while member nulls live in the member
 * providers.
 */
package com.vallalor.loom.lang.api.model.providers;

import com.vallalor.loom.lang.api.model.tuples.Tuple;
import com.vallalor.loom.lang.api.model.tuples.TupleAdaptor;

import java.util.BitSet;

/**
 * column provider that provides access to {@link Tuple} values.
 */
public class TupleColumnProvider extends ObjectColumnProvider<Comparable[]> {
    private final TupleAdaptor tupleAdaptor;
    private final AbstractColumnProvider[] columnProviders;

    public TupleColumnProvider(String name, String type, int size, BitSet nullMap, int batchNumber, TupleAdaptor tupleAdaptor, AbstractColumnProvider[] columnProviders) {
        super(name, type, size, nullMap, batchNumber);
        this.tupleAdaptor = tupleAdaptor;
        this.columnProviders = columnProviders;
    }

    @Override
    public final Comparable[] get(int i) {
        return tupleAdaptor.createMembers(columnProviders, i);
    }

    public final Tuple getTuple(int i) {
        return tupleAdaptor.createTuple(columnProviders, i);
    }

    /**
     * Uses this provider's adaptor for both sides, so the other provider must have the same member
     * layout.
     */
    public final int compare(int index, TupleColumnProvider otherProvider, int otherIndex) {
        return tupleAdaptor.compare(columnProviders, index, otherProvider.columnProviders, otherIndex);
    }

    public final TupleAdaptor getTupleAdaptor() {
        return tupleAdaptor;
    }

    public final AbstractColumnProvider[] getColumnProviders() {
        return columnProviders;
    }

}
