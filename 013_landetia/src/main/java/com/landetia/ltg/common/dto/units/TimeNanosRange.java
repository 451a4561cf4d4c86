/*
 * Optional lower and upper time bounds, copied to and from the protobuf TimeNanosRange only when
 * present. An absent bound leaves that side open.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.Time;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
public interface TimeNanosRange {

    static TimeNanosRange ofProto(final Time.TimeNanosRange proto) {
        final ImmutableTimeNanosRange.Builder builder = ImmutableTimeNanosRange.builder();
        // Checking hasMinTime makes an unset message field map to empty rather than to a zero
        // time.
        if (proto.hasMinTime()) {
            builder.minTime(TimeNanos.ofProto(proto.getMinTime()));
        }
        if (proto.hasMaxTime()) {
            builder.maxTime(TimeNanos.ofProto(proto.getMaxTime()));
        }
        return builder.build();
    }

    default Time.TimeNanosRange toProto() {
        final Time.TimeNanosRange.Builder builder = Time.TimeNanosRange.newBuilder();
        getMinTime().ifPresent(v -> builder.setMinTime(v.toProto()));
        getMaxTime().ifPresent(v -> builder.setMaxTime(v.toProto()));
        return builder.build();
    }

    Optional<TimeNanos> getMinTime();
    Optional<TimeNanos> getMaxTime();

    default boolean isInRange(final TimeNanos time) {
        // The range is half-open, with minTime inclusive and maxTime exclusive. For example, with
        // bounds 10 and 20, time 10 is in and 20 is out. With no bounds, every time is in range.
        return getMinTime().map(t -> time.compareTo(t) >= 0).orElse(true)
                && getMaxTime().map(t -> time.compareTo(t) < 0).orElse(true);
    }

}
