/*
 * Epoch nanoseconds in a long. It converts to and from Instant, UTC ZonedDateTime, the protobuf
 * TimeNanos message and Julian date, and does arithmetic with DeltaNanos. Ordering compares the
 * raw nanos. It is its own TimeRecord, so it can be used wherever a record with a time is
 * expected. Every operation returns a new instance.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.Time;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.immutables.value.Value;

@Value.Immutable
@Value.Modifiable
public interface TimeNanos extends Comparable<TimeNanos>, TimeRecord {

    long NANOS_PER_SECOND = 1_000_000_000L;
    double JULIAN_DAY_UNIX_EPOCH = 2440587.5;
    /**
     * The day length is 86_400 s times 1e9 ns.
     */
    long NANOS_PER_DAY = 24 * 60 * 60 * NANOS_PER_SECOND;

    TimeNanos EPOCH = ofNanos(0);

    /**
     * On a tie, both min and max return t1.
     */
    static TimeNanos min(final TimeNanos t1, final TimeNanos t2) {
        return t1.compareTo(t2) <= 0 ? t1 : t2;
    }

    static TimeNanos max(final TimeNanos t1, final TimeNanos t2) {
        return t1.compareTo(t2) >= 0 ? t1 : t2;
    }

    static TimeNanos ofTimeFields(
            final int year,
            final int month,
            final int day,
            final int hour,
            final int minute,
            final int second,
            final int nanoOfSecond
            ) {
        return ofInstant(ZonedDateTime.of(year, month, day, hour, minute, second, nanoOfSecond, ZoneOffset.UTC).toInstant());
    }

    static TimeNanos ofInstant(final Instant instant) {
        // A long of nanos spans roughly 292 years either side of 1970; instants beyond that
        // overflow the multiplication.
        return ofNanos(instant.getEpochSecond() * NANOS_PER_SECOND + instant.getNano());
    }

    default Instant toInstant() {
        final long numSeconds = getNanos() / NANOS_PER_SECOND;
        // For negative nanos the remainder is negative; for example, -1 ns gives second 0 and nano
        // -1, which Instant.ofEpochSecond normalizes.
        final long nanosOfSecond = getNanos() - numSeconds * NANOS_PER_SECOND;
        return Instant.ofEpochSecond(numSeconds, nanosOfSecond);
    }

    default ZonedDateTime toUtcDateTime() {
        return toInstant().atZone(ZoneOffset.UTC);
    }

    static TimeNanos ofProto(final Time.TimeNanos timeNanosProto) {
        return ofNanos(timeNanosProto.getTime());
    }

    default Time.TimeNanos toProto() {
        return Time.TimeNanos.newBuilder().setTime(getNanos()).build();
    }

    static TimeNanos ofNanos(final long timeNanos) {
        return ImmutableTimeNanos.builder().nanos(timeNanos).build();
    }

    long getNanos();

    default double getJulianDate() {
        // The Unix epoch maps to 2440587.5, and noon on that day maps to 2440588.0.
        return getNanos() / (double) NANOS_PER_DAY + JULIAN_DAY_UNIX_EPOCH;
    }

    default TimeNanos plus(final DeltaNanos delta) {
        return ofNanos(getNanos() + delta.getNanos());
    }

    default TimeNanos minus(final DeltaNanos delta) {
        return ofNanos(getNanos() - delta.getNanos());
    }

    default DeltaNanos modulo(final DeltaNanos mod) {
        // Java % keeps the sign of the dividend, so a time before the epoch gives a negative
        // remainder, and a zero mod throws ArithmeticException.
        return DeltaNanos.ofNanos(getNanos() % mod.getNanos());
    }

    default TimeNanos floorToModulo(final DeltaNanos mod) {
        // For example, 90 s with a 60 s mod gives 60 s, and -90 s with a 60 s mod gives -60 s.
        return ofNanos(getNanos() - modulo(mod).getNanos());
    }

    default long getEpochSecond() {
        return getEpochPeriod(DeltaNanos.ONE_SECOND);
    }

    default long getEpochPeriod(final DeltaNanos interval) {
        // For example, 125 s with a 60 s interval gives 2.
        return floorToModulo(interval).getNanos() / interval.getNanos();
    }

    default int getMonth() {
        // Returns the UTC calendar month, 1 to 12.
        return toUtcDateTime().getMonth().getValue();
    }

    @Override
    default TimeNanos getTime() {
        return this;
    }

    @Override
    default int compareTo(final TimeNanos other) {
        return Long.compare(getNanos(), other.getNanos());
    }

}
