/*
 * Defines how a tuple row, spread across one column provider per member, is built into values,
 * compared with another row, and copied into TupleCopyState buffers.
 */
package com.vallalor.loom.lang.api.model.tuples;

import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

/**
 * tuple adaptor for support tuples that might contain collation-ized strings.
 */
public interface TupleAdaptor {
    Tuple createTuple(AbstractColumnProvider[] columnProviders, int row);
    Comparable[]  createMembers(AbstractColumnProvider[] columnProviders, int row);
    int compare(AbstractColumnProvider[] columnProviders, int row1, AbstractColumnProvider[] columnProviders2, int row2);
    void copy(AbstractColumnProvider[] src, int row1, TupleCopyState[] dest, int row2);
}
