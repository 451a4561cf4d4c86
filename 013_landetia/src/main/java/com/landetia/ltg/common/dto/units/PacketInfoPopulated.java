/*
 * Flattens a PacketInfo into a form whose time bounds and system time are mandatory, and fails
 * fast with IllegalArgumentException when the source lacks any of them. Status stays optional and
 * falls back to a placeholder. getShiftedPacketInfo converts back to a PacketInfo with both bounds
 * moved by a hold time.
 */
package com.landetia.ltg.common.dto.units;

import org.immutables.value.Value;

/**
 * Like PacketInfo, but the time range bounds and the system time are required.
 */
@Value.Immutable
public interface PacketInfoPopulated {

    public static PacketInfoPopulated of(final MicroBatch<?> microBatch) {
        final PacketInfo packetInfo = microBatch.getPacketInfo()
                .orElseThrow(() -> new IllegalArgumentException("Packet info must be present to return populated object"));
        return of(packetInfo);
    }

    public static PacketInfoPopulated of(final PacketInfo packetInfo) {

        final ImmutablePacketInfoPopulated.Builder builder = ImmutablePacketInfoPopulated.builder();
        builder.id(packetInfo.getId());
        // Checks run in the order time range, min time, max time, system time, and the first
        // missing one decides the exception message.
        final TimeNanosRange timeNanosRange = packetInfo.getTimeRange()
                .orElseThrow(() -> new IllegalArgumentException("Time range must be present"));
        builder.minTime(timeNanosRange.getMinTime()
                .orElseThrow(() -> new IllegalArgumentException("Min time must be present")));
        builder.maxTime(timeNanosRange.getMaxTime()
                .orElseThrow(() -> new IllegalArgumentException("Max time must be present")));
        packetInfo.getStatus().ifPresent(builder::status);
        builder.systemTime(packetInfo.getSystemTime()
                .orElseThrow(() -> new IllegalArgumentException("System time must be present")));
        return builder.build();
    }

    long getId();

    TimeNanos getMinTime();

    TimeNanos getMaxTime();

    @Value.Default
    default SourceStatus getStatus() {
        // Used only when the builder was given no status, for example when the source PacketInfo
        // had none.
        return ImmutableSourceStatus.builder().value(0).name("Null Status").build();
    }

    TimeMillis getSystemTime();

    default PacketInfo getShiftedPacketInfo(DeltaNanos holdTime) {
        final TimeNanosRange timeRange = ImmutableTimeNanosRange.builder()
            .minTime(this.getMinTime().minus(holdTime))
            .maxTime(this.getMaxTime().minus(holdTime)).build();

        // The result always carries a status, possibly the placeholder, and a fresh system time
        // from the current clock rather than the original one.
        return ImmutablePacketInfo.builder()
            .id(this.getId())
            .status(this.getStatus())
            .systemTime(TimeMillis.ofMillis(System.currentTimeMillis()))
            .timeRange(timeRange)
            .build();
    }
}
