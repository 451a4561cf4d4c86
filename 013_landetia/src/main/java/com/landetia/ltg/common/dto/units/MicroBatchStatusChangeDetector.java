/*
 * Watches the status of successive micro-batches and hands a batch to the change consumer only
 * when its status differs from the one seen before; by default that consumer logs a summary.
 * previousStatus is kept between calls, so batches should arrive in order.
 */
package com.landetia.ltg.common.dto.units;

import java.util.function.Consumer;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Value.Immutable
public abstract class MicroBatchStatusChangeDetector<T extends TimeRecord> implements Consumer<MicroBatch<T>> {
  private static final Logger log = LoggerFactory.getLogger(MicroBatchStatusChangeDetector.class);
  
  private static final int NULL_STATUS_VALUE = Integer.MIN_VALUE;
  
  private int previousStatus = NULL_STATUS_VALUE;
  
  @Value.Default
  public Consumer<MicroBatch<T>> getChangeConsumer() {
    return (batch) -> {
      log.info("Micro-batch status change: {}", MicroBatch.getStringSummary(batch));
    };
  }
  
  @Override
  public void accept(MicroBatch<T> microBatch) {
    // A missing status maps to Integer.MIN_VALUE, the starting value, so a first batch without
    // status triggers nothing, but one with a status does.
    int status = microBatch.getPacketInfo()
        .flatMap(PacketInfo::getStatus)
        .map(SourceStatus::getValue)
        .orElse(NULL_STATUS_VALUE);
    
    if (status != previousStatus) {
      getChangeConsumer().accept(microBatch);
    }
    previousStatus = status;
  }
}
