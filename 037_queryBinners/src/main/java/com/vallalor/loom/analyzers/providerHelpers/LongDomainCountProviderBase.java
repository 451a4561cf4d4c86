package com.vallalor.loom.analyzers.providerHelpers;

import java.util.Arrays;
import java.util.Map;

/**
 * The non-null domain of a column stored as longs (integers, dates as day numbers, date-times as
 * instants), with the row count of each value, in the order the subclass sets. Null rows are only
 * counted (see {@link #getNullCount()}).
 */
public abstract class LongDomainCountProviderBase implements DomainCountProvider {
    private long[] domains = new long[0];
    private long[] counts = new long[0];
    private long nullCount;
    private int current = 0;

    /**
     * Sets the domain from value counts.
     *
     * @param byFrequency true to order from the most frequent value down (equal counts by value),
     *                    false to order by value
     * @param ascending   the value order
     */
    protected void setDomain(Map<Long, Long> valueCounts, long nullCount, boolean byFrequency, boolean ascending) {
        Long[] values = valueCounts.keySet().toArray(new Long[0]);
        Arrays.sort(values, (a, b) -> {
            if (byFrequency) {
                int byCount = Long.compare(valueCounts.get(b), valueCounts.get(a));
                if (byCount != 0) {
                    return byCount;
                }
            }
            return ascending ? Long.compare(a, b) : Long.compare(b, a);
        });
        domains = new long[values.length];
        counts = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            domains[i] = values[i];
            counts[i] = valueCounts.get(values[i]);
        }
        this.nullCount = nullCount;
        current = 0;
    }

    public long peekDomain() {
        return domains[current];
    }

    public long getNullCount() {
        return nullCount;
    }

    @Override
    public int domainsLeft() {
        return domains.length - current;
    }

    @Override
    public boolean pastEnd() {
        return current >= domains.length;
    }

    @Override
    public boolean peekIsNull() {
        return false;
    }

    @Override
    public long peekCount() {
        return counts[current];
    }

    @Override
    public void next() {
        current++;
    }
}
