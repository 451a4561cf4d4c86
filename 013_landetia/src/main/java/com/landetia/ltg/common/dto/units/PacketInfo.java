/*
 * Defines an immutable packet descriptor with a required id and three optional parts: a nanosecond
 * time range, a source status and a system time in millis. It converts to and from the protobuf
 * Packet.PacketInfo message, can build random instances, and renders a one-line text summary.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.Packet;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * A POJO representation of {@link Packet.PacketInfo}.
 */
@Value.Immutable
public interface PacketInfo {
    /**
     * Each optional part is included on a fair coin flip. With a seeded Random, the order of draws
     * here fixes which values appear, so reordering the calls changes the output for that seed.
     */
    public static PacketInfo ofRandom(final Random r) {
        final ImmutablePacketInfo.Builder builder = ImmutablePacketInfo.builder();
        builder.id(r.nextLong());
        if (r.nextBoolean()) {
            // Start lies 2001 to 32000 ms before now and end lies 100 to 1999 ms before now, so
            // the minimum always precedes the maximum.
            final TimeNanos start = TimeNanos
                    .ofInstant(Instant.now().minus(Duration.ofMillis(r.nextInt(30000) + 2001L)));
            final TimeNanos end = TimeNanos
                    .ofInstant(Instant.now().minus(Duration.ofMillis(r.nextInt(1900) + 100L)));
            final TimeNanosRange range = ImmutableTimeNanosRange.builder().minTime(start).maxTime(end).build();
            builder.timeRange(range);
        }
        if (r.nextBoolean()) {
            builder.status(SourceStatus.ofRandom(r));
        }
        if (r.nextBoolean()) {
            builder.systemTime(TimeMillis.ofInstant(Instant.now().minus(Duration.ofMillis((long) r.nextInt(100)))));
        }
        return builder.build();
    }

    public static PacketInfo ofProto(final Packet.PacketInfo proto) {
        final ImmutablePacketInfo.Builder builder = ImmutablePacketInfo.builder();
        builder.id(proto.getId());
        // The has checks keep unset message fields empty instead of turning protobuf default
        // instances into present values.
        if (proto.hasTimeRange()) {
            builder.timeRange(TimeNanosRange.ofProto(proto.getTimeRange()));
        }
        if (proto.hasStatus()) {
            builder.status(SourceStatus.ofProto(proto.getStatus()));
        }
        if (proto.hasSystemTime()) {
            builder.systemTime(TimeMillis.ofProto(proto.getSystemTime()));
        }
        return builder.build();
    }

    default Packet.PacketInfo toProto() {
        final Packet.PacketInfo.Builder builder = Packet.PacketInfo.newBuilder();
        builder.setId(getId());
        // Absent parts leave the proto field unset, so ofProto reads the same presence back.
        getTimeRange().ifPresent(v -> builder.setTimeRange(v.toProto()));
        getStatus().ifPresent(v -> builder.setStatus(v.toProto()));
        getSystemTime().ifPresent(v -> builder.setSystemTime(v.toProto()));
        return builder.build();
    }

    long getId();

    Optional<TimeNanosRange> getTimeRange();

    Optional<SourceStatus> getStatus();

    Optional<TimeMillis> getSystemTime();

    /**
     * Only present parts are appended, and each ends in a space; with no optional parts, id 5
     * gives just "id=5 ".
     */
    static String getStringSummary(PacketInfo p) {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("id=%d ", p.getId()));
        p.getTimeRange().flatMap(r -> r.getMinTime()).ifPresent(time -> sb.append(String.format("start time=%s ", time.toInstant())));
        p.getTimeRange().flatMap(r -> r.getMaxTime()).ifPresent(time -> sb.append(String.format("end time=%s ", time.toInstant())));
        p.getStatus().ifPresent(s -> sb.append(String.format("status=(%s,%d) ", s.getName(), s.getValue())));
        p.getSystemTime().ifPresent(s -> sb.append(String.format("system time=%s ", s.getInstant())));
        return sb.toString();
    }
}
