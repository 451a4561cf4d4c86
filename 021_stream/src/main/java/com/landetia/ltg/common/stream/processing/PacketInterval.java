/*
 * Maps times to fixed-length packet ids and back. getPacketId divides a time into epoch periods of
 * the interval, getStartTime multiplies an id back into nanoseconds, and getTimeRange spans one
 * interval from that start. getPacketInfo bundles the id, status and range with the current
 * wall-clock time.
 */
package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.ImmutablePacketInfo;
import com.landetia.ltg.common.dto.units.ImmutableTimeNanosRange;
import com.landetia.ltg.common.dto.units.PacketInfo;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeMillis;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeNanosRange;

import java.time.Instant;

import org.immutables.value.Value;

/**
 * Just a small class to centralize the logic for packet interval, to ensure all
 * implementations behave consistently.
 */
@Value.Immutable
public interface PacketInterval {
    public static PacketInterval of(DeltaNanos interval) {
        return ImmutablePacketInterval.builder().interval(interval).build();
    }

    @Value.Default
    public default DeltaNanos getInterval() {
        return DeltaNanos.ONE_SECOND;
    }

    public default long getPacketId(TimeNanos time) {
        return time.getTime().getEpochPeriod(getInterval());
    }

    public default TimeNanos getStartTime(long id) {
        // Example: with the one-second interval of 1,000,000,000 ns, id 3 starts at 3,000,000,000
        // ns.
        return TimeNanos.ofNanos(id * getInterval().getNanos());
    }

    public default TimeNanosRange getTimeRange(long id) {
        TimeNanos startTime = getStartTime(id);
        TimeNanos endTime = startTime.plus(getInterval());
        // The range's maxTime is the next packet's start time.
        return ImmutableTimeNanosRange.builder().minTime(startTime).maxTime(endTime).build();
    }

    public default PacketInfo getPacketInfo(SourceStatus status, long id) {
        // systemTime is read at each call, so two calls for the same id give different systemTime
        // values.
        return ImmutablePacketInfo.builder()
                .id(id)
                .status(status)
                .systemTime(TimeMillis.ofInstant(Instant.now()))
                .timeRange(getTimeRange(id)).build();
    }
}
