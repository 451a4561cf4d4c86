/*
 * Immutable signed durations stored as one long nanosecond count. Every factory and arithmetic
 * method goes through ofNanos, which builds the Immutables-generated ImmutableDeltaNanos. The
 * conversions to the protobuf Time.DeltaNanos message and to java.time.Duration pass the
 * nanosecond count straight through.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.Time;

import java.time.Duration;

import org.immutables.value.Value;

/**
 * A signed time difference in nanoseconds. Ordering follows getNanos.
 */
@Value.Immutable
@Value.Modifiable
public interface DeltaNanos extends Comparable<DeltaNanos> {

    long NANOS_PER_MICRO = 1_000L;
    long NANOS_PER_MILLI = 1_000_000L;
    long NANOS_PER_SECOND = 1_000_000_000L;
    /**
     * Larger units are long products; for example, NANOS_PER_DAY is 24 × 60 × 60 × 1,000,000,000 =
     * 86,400,000,000,000, well inside the long range.
     */
    long NANOS_PER_MINUTE = 60 * NANOS_PER_SECOND;
    long NANOS_PER_HOUR = 60 * NANOS_PER_MINUTE;
    long NANOS_PER_DAY = 24 * NANOS_PER_HOUR;

    DeltaNanos ZERO = ofNanos(0L);
    DeltaNanos ONE_SECOND = ofNanos(NANOS_PER_SECOND);
    DeltaNanos ONE_HOUR = ofNanos(NANOS_PER_HOUR);
    DeltaNanos ONE_DAY = ofNanos(NANOS_PER_DAY);

    static DeltaNanos ofNanos(final long nanos) {
        return ImmutableDeltaNanos.builder().nanos(nanos).build();
    }

    static DeltaNanos ofMicros(final long micros) {
        return ofNanos(micros * NANOS_PER_MICRO);
    }

    static DeltaNanos ofMillis(final long millis) {
        return ofNanos(millis * NANOS_PER_MILLI);
    }

    static DeltaNanos ofMinutes(final long minutes) {
        return ofNanos(minutes * NANOS_PER_MINUTE);
    }

    /**
     * The unit factories multiply without overflow checks, so a count above about 106,751 days
     * (Long.MAX_VALUE / NANOS_PER_DAY) wraps around silently.
     */
    static DeltaNanos ofDays(final long days) {
        return ofNanos(days * NANOS_PER_DAY);
    }

    /**
     * Time from start to end, negative when end comes first.
     */
    static DeltaNanos between(final TimeNanos start, final TimeNanos end) {
        // Plain long subtraction; for example, start 2 s and end 1 s give -1,000,000,000 ns.
        return ofNanos(end.getNanos() - start.getNanos());
    }

    /**
     * On equal durations, returns d1.
     */
    static DeltaNanos min(final DeltaNanos d1, final DeltaNanos d2) {
        return d1.compareTo(d2) <= 0 ? d1 : d2;
    }

    static DeltaNanos ofProto(final Time.DeltaNanos proto) {
        return ofNanos(proto.getNanos());
    }

    default Time.DeltaNanos toProto() {
        return Time.DeltaNanos.newBuilder().setNanos(getNanos()).build();
    }

    long getNanos();

    default double getMicroseconds() {
        return getNanos() / (double) NANOS_PER_MICRO;
    }

    default double getMinutes() {
        // The fractional getters divide as double; for example, 90 minutes is 5,400,000,000,000
        // ns, and dividing by 3,600,000,000,000 gives exactly 1.5 hours.
        return getNanos() / (double) NANOS_PER_MINUTE;
    }

    default double getHours() {
        return getNanos() / (double) NANOS_PER_HOUR;
    }

    default Duration toDuration() {
        return Duration.ofNanos(getNanos());
    }

    default DeltaNanos plus(final DeltaNanos other) {
        return ofNanos(getNanos() + other.getNanos());
    }

    default DeltaNanos minus(final DeltaNanos other) {
        return ofNanos(getNanos() - other.getNanos());
    }

    @Override
    default int compareTo(final DeltaNanos other) {
        // Long.compare avoids the overflow that a subtraction-based comparison would hit for
        // values far apart.
        return Long.compare(getNanos(), other.getNanos());
    }
}
