/*
 * Holds an ordered list of detections plus optional packet information. It converts to and from
 * LdOuterClass.LdBatch by passing each entry through Ld.ofProto or Ld.toProto in list order.
 */
package com.landetia.ltg.common.dto.ld;

import com.landetia.ltg.common.dto.units.ImmutablePacketInfo;
import com.landetia.ltg.common.dto.units.ImmutableTimeNanosRange;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfo;
import com.landetia.ltg.common.dto.units.TimeMillis;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.ld.LdOuterClass;

import java.time.Instant;
import java.util.Random;

import org.immutables.value.Value;

/**
 * Dto object for Ld Batches.
 */
@Value.Immutable
public interface LdBatch extends MicroBatch<Ld> {

  static LdBatch ofRandom(final Random r) {
    final ImmutableLdBatch.Builder builder = ImmutableLdBatch.builder();

    final int numLds = r.nextInt(5);
    // With three entries the base sits 1.03 s before the clock reading, and entries fall at base,
    // base + 10 ms and base + 20 ms, so times rise in list order.
    final Instant now = Instant.now().minusMillis(numLds * 10 + 1000L); // 0 -> now-1sec, 4 -> now-1.04sec
    for (int i = 0; i < numLds; i++) {
        // withTime replaces the random detection's clock time with the spaced time.
        builder.addList(
        ImmutableLd.copyOf(Ld.ofRandom(r)).withTime(TimeNanos.ofInstant(now.plusMillis(i * 10L)))
      );
    }

    if (r.nextBoolean()) {
      // The packet id is the base instant in epoch milliseconds. The range runs from base - 10 ms
      // to base + 990 ms, so it contains every entry, because the last entry is at most base + 30
      // ms.
      builder.packetInfo(
        ImmutablePacketInfo.builder()
          .id(now.toEpochMilli())
          .systemTime(TimeMillis.ofInstant(Instant.now()))
          .timeRange(
            ImmutableTimeNanosRange.builder()
              .minTime(TimeNanos.ofInstant(now.minusMillis(10L)))
              .maxTime(TimeNanos.ofInstant(now.plusMillis(990L)))
              .build()
          )
          .build()
      );
    }

    return builder.build();
  }

  static LdBatch ofProto(final LdOuterClass.LdBatch proto) {
    final ImmutableLdBatch.Builder builder = ImmutableLdBatch.builder();

    proto.getListList().forEach(ld -> builder.addList(Ld.ofProto(ld)));
    if (proto.hasPacketInfo()) {
      builder.packetInfo(PacketInfo.ofProto(proto.getPacketInfo()));
    }

    return builder.build();
  }

  default LdOuterClass.LdBatch toProto() {
    final LdOuterClass.LdBatch.Builder builder = LdOuterClass.LdBatch.newBuilder();

    getList().forEach(ld -> builder.addList(ld.toProto()));
    getPacketInfo().ifPresent(v -> builder.setPacketInfo(v.toProto()));

    return builder.build();
  }
}
