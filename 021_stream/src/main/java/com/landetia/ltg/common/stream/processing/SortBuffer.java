package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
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
     * Ordered by time alone, so a record with the same time as one already held is not added and
     * is lost.
     */
    private final TreeSet<T> buffer = new TreeSet<>(Comparator.comparing(TimeRecord::getTime));

    public int getBufferSize() {
        return buffer.size();
    }

    @Override
    public List<T> apply(final List<T> list, final TimeNanos currentTime) {
        buffer.addAll(list);
        final List<T> out = new LinkedList<>();
        // Releases every held record at or before current time minus the hold duration. With a
        // hold of 100 and a current time of 1000, records up to 900 are emitted.
        final TimeNanos threshold = currentTime.minus(getHoldDuration());
        while (!buffer.isEmpty() && buffer.first().getTime().compareTo(threshold) <= 0) {
            out.add(buffer.pollFirst());
        }
        return Collections.unmodifiableList(out);
    }
}
