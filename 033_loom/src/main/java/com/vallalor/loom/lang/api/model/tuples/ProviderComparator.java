package com.vallalor.loom.lang.api.model.tuples;

import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

/**
 * interface to support comparing of column providers.
 */
public interface ProviderComparator {
    /**
     * Compares row1 of the first provider with row2 of the second. Implementations here do not
     * check nulls, so callers handle null rows first.
     */
    int compare(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2);
}
