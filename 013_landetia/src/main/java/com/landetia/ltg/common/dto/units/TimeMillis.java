/*
 * Wraps epoch milliseconds in a long and converts them to and from java.time.Instant and the
 * protobuf TimeMillis message.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.Time;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
@Value.Modifiable
public interface TimeMillis {

    long MILLIS_PER_SECOND = 1000L;
    long NANOS_PER_MILLI = 1_000_000L;

    static TimeMillis ofMillis(final long timeMillis) {
        return ImmutableTimeMillis.builder().millis(timeMillis).build();
    }

    static TimeMillis ofInstant(final Instant instant) {
        // Sub-millisecond nanos are truncated. For example, epoch second 5 with nano 1_999_999
        // gives 5001 ms.
        return ofMillis(instant.getEpochSecond() * MILLIS_PER_SECOND + instant.getNano() / NANOS_PER_MILLI);
    }

    static TimeMillis ofProto(final Time.TimeMillis timeMillisProto) {
        return ofMillis(timeMillisProto.getTime());
    }

    default Time.TimeMillis toProto() {
        return Time.TimeMillis.newBuilder().setTime(getMillis()).build();
    }

    long getMillis();

    default Instant getInstant() {
        final long numSeconds = getMillis() / MILLIS_PER_SECOND;
        // Long division truncates toward zero, so negative millis yield a negative nano part,
        // which Instant.ofEpochSecond normalizes. For example, -1500 ms gives seconds -1 and nanos
        // -500_000_000, which is -1.5 s.
        final long nanosOfSecond = (getMillis() - numSeconds * MILLIS_PER_SECOND) * NANOS_PER_MILLI;
        return Instant.ofEpochSecond(numSeconds, nanosOfSecond);
    }

}
