/*
 * Holds records across calls and releases, in time order, those at or before the current time
 * minus the hold duration. Records with the same time come out in arrival order. Each call adds
 * its list, then drains from the front of the sorted set until the first record is past the
 * threshold. Records that are not released wait for a later call.
 */
package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiFunction;

import lombok.extern.slf4j.Slf4j;

import org.immutables.value.Value;

@Value.Immutable
@Slf4j
public abstract class SortBuffer<T extends TimeRecord>
        implements BiFunction<List<T>, TimeNanos, List<T>> {

    @Value.Default
    DeltaNanos getHoldDuration() {
        return DeltaNanos.ofNanos(0L);
    }

    /**
     * The identity map gives equal but distinct records their own sequence numbers, so the TreeSet
     * keeps all of them. The comparator reads this map, so a record must have an entry before it
     * is added to the set.
     */
    private final Map<T, Long> order = new IdentityHashMap<>();
    private long nextOrder;

    /**
     * Ordered by time, then by arrival, so records sharing a time are all held in arrival order.
     */
    private final TreeSet<T> buffer = new TreeSet<>(
            Comparator.<T, TimeNanos>comparing(TimeRecord::getTime).thenComparingLong(order::get));

    public int getBufferSize() {
        return buffer.size();
    }

    @Override
    public List<T> apply(final List<T> list, final TimeNanos currentTime) {
        for (final T record : list) {
            // putIfAbsent keeps the first number for an instance already held, so adding the same
            // instance again is treated as a duplicate and is not stored twice.
            order.putIfAbsent(record, nextOrder++);
        }
        buffer.addAll(list);
        final List<T> out = new LinkedList<>();
        // With a current time of 1000 and a hold of 200, the threshold is 800. Records at 700 and
        // 800 are released, and one at 900 stays.
        final TimeNanos threshold = currentTime.minus(getHoldDuration());
        while (!buffer.isEmpty() && buffer.first().getTime().compareTo(threshold) <= 0) {
            final T next = buffer.pollFirst();
            // The entry is removed only after pollFirst, because the comparator still needs it
            // while the record is in the set. Removing it keeps the map the same size as the
            // buffer.
            order.remove(next);
            out.add(next);
        }
        return Collections.unmodifiableList(out);
    }
}
