package com.vallalor.loom.analyzers.providerHelpers;

import com.vallalor.loom.lang.api.model.providers.ObjectColumnProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The domain of an object column: its distinct values with their row counts, in a given order.
 * The null value, if any row holds it, is the last entry.
 *
 * @param <T> the value type
 * @param <P> the column provider type
 */
public class ObjectDomainCountProvider<T, P extends ObjectColumnProvider<T>> implements DomainCountProvider {
    private final List<T> domains;
    private final long[] counts;
    private final int size;
    private int current = 0;

    /**
     * @param counts   row count by value (the null key counts null rows)
     * @param order    the order of the entries; it is given the value and its count
     */
    public ObjectDomainCountProvider(Map<T, Long> counts, Comparator<Map.Entry<T, Long>> order) {
        List<Map.Entry<T, Long>> entries = new ArrayList<>();
        Long nullCount = null;
        for (Map.Entry<T, Long> entry : counts.entrySet()) {
            if (entry.getKey() == null) {
                nullCount = entry.getValue();
            } else {
                entries.add(entry);
            }
        }
        entries.sort(order);
        this.size = entries.size() + (nullCount != null ? 1 : 0);
        this.domains = new ArrayList<>(size);
        this.counts = new long[size];
        for (int i = 0; i < entries.size(); i++) {
            domains.add(entries.get(i).getKey());
            this.counts[i] = entries.get(i).getValue();
        }
        if (nullCount != null) {
            domains.add(null);
            this.counts[size - 1] = nullCount;
        }
    }

    /** The domain from the most frequent value down; equally frequent values in value order. */
    public static <T, P extends ObjectColumnProvider<T>> ObjectDomainCountProvider<T, P> sortedByFrequency(
            Map<T, Long> counts, Comparator<T> comparator) {
        Comparator<Map.Entry<T, Long>> byCount = Map.Entry.<T, Long>comparingByValue().reversed();
        return new ObjectDomainCountProvider<>(counts, byCount.thenComparing(Map.Entry.comparingByKey(comparator)));
    }

    public T peekDomain() {
        return domains.get(current);
    }

    @Override
    public int domainsLeft() {
        return size - current;
    }

    @Override
    public boolean pastEnd() {
        return current >= size;
    }

    @Override
    public boolean peekIsNull() {
        return domains.get(current) == null;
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
