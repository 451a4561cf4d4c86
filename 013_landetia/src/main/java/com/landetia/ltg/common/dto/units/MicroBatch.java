/*
 * A batch of timed records with optional packet metadata, plus static helpers that read that
 * metadata for ordering and logging. When packet info or one of its fields is absent, the helpers
 * fall back to 0 or leave text out rather than fail.
 */
package com.landetia.ltg.common.dto.units;

import java.util.List;
import java.util.Optional;

import org.immutables.value.Value;

public interface MicroBatch<T extends TimeRecord> {

  List<T> getList();

  Optional<PacketInfo> getPacketInfo();

  /**
   * True when there is no packet time range, or when every element's time lies inside it; an empty
   * list is also true, and any out-of-range element makes the result false.
   */
  default boolean isElementListWithinTimeRange() {
    Optional<TimeNanosRange> batchTimeRange = getPacketInfo().flatMap(PacketInfo::getTimeRange);
    return batchTimeRange.flatMap(tr -> getList().stream()
        .filter(e -> !tr.isInRange(e.getTime()))
        .findFirst())
        .isEmpty();
  }
  
  public static Long getBatchSystemTime(MicroBatch<?> batch) {
    Optional<PacketInfo> packetInfo = batch.getPacketInfo();
    return packetInfo.flatMap(PacketInfo::getSystemTime).map(TimeMillis::getMillis).orElse(0L);
  }
  
  public static Long getBatchMaxTime(MicroBatch<?> batch) {
    Optional<PacketInfo> packetInfo = batch.getPacketInfo();
    // Converts max nanos to millis by integer division, which truncates: 1,999,999 ns gives 1 ms.
    return packetInfo
        .flatMap(PacketInfo::getTimeRange)
        .flatMap(TimeNanosRange::getMaxTime)
        .map(mt -> (mt.getNanos() / 1000000L))
        .orElse(0L);
  }

  public static String getStringSummary(MicroBatch<?> batch) {
    StringBuilder sb = new StringBuilder();
    batch.getPacketInfo().ifPresent(pi ->
      sb.append(PacketInfo.getStringSummary(pi))
    );
    
    sb.append(String.format("event count=%d ", batch.getList().size()));
    
    // Only the first element's time is printed, and nothing is printed for an empty list.
    batch.getList().stream().findFirst().ifPresent(e -> {
      sb.append(String.format("First event time=%s ", e.getTime().toInstant()));
    });
    
    return sb.toString();
  }
  
  @org.immutables.value.Value.Immutable
  public interface DefaultMicroBatch<T extends TimeRecord> extends MicroBatch<T> {
  }

}
