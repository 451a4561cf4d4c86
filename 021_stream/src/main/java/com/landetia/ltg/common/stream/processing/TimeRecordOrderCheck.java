package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.immutables.value.Value;

/**
 * Helper predicate to enforce that time is increasing in stream processing.
 */
@Value.Immutable
public class TimeRecordOrderCheck<T extends TimeRecord> implements Predicate<T> {

    /**
     * Starts at zero, so in strict mode a record at time zero is rejected, while any later time is
     * accepted first.
     */
    private TimeNanos lastTime = TimeNanos.ofNanos(0L);

    /**
     * This value is mutable and changes with every accepted record tested on this instance.
     */
    public TimeNanos getLatestTime() {
        return lastTime;
    }

    /**
     * Consumer to run when a record is rejected
     *
     * @return {@link Consumer} to run when a event is rejected due to time issues
     */
    @Value.Default
    public Consumer<T> getRejectConsumer() {
        return t -> {
        };
    }

    /**
     * Whether time must be strictly increasing
     *
     * @return true if time must be strictly increasing, false if it can be equal
     */
    @Value.Default
    public boolean isStrict() {
        return true;
    }

    private boolean isInOrder(final TimeNanos time) {
        if (isStrict()) {
            return time.compareTo(lastTime) > 0;
        } else {
            return time.compareTo(lastTime) >= 0;
        }
    }

    @Override
    public boolean test(final T t) {
        // Only accepted records advance the last time. A rejected record leaves it unchanged, so
        // later records are still compared against the last accepted one.
        if (isInOrder(t.getTime())) {
            lastTime = t.getTime();
            return true;
        } else {
            getRejectConsumer().accept(t);
            return false;
        }
    }
}
