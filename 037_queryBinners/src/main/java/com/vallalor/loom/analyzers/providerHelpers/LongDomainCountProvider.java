/*
 * Counts each non-null value's rows across all batches in a hash map and counts null rows
 * separately. It then hands both to setDomain, which sorts the values by frequency or by value
 * into the arrays the walk reads. Null rows never become an entry.
 */
package com.vallalor.loom.analyzers.providerHelpers;

import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The domain of an integer column, counted from its batches.
 */
public class LongDomainCountProvider extends LongDomainCountProviderBase {
    public LongDomainCountProvider(List<LongColumnProvider> batches, boolean byFrequency, boolean ascending) {
        Map<Long, Long> valueCounts = new HashMap<>();
        long nulls = 0;
        for (LongColumnProvider batch : batches) {
            for (int row = 0; row < batch.getSize(); row++) {
                if (batch.isNull(row)) {
                    nulls++;
                } else {
                    valueCounts.merge(batch.get(row), 1L, Long::sum);
                }
            }
        }
        setDomain(valueCounts, nulls, byFrequency, ascending);
    }
}
