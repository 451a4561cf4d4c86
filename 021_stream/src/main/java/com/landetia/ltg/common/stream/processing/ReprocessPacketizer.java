/*
 * Cuts a finite data flux into buffers of fixed size and turns each buffer into a micro-batch with
 * the reprocess status. Each packet info gets an increasing id and a time range that runs from the
 * previous batch's end to just past its own last record, so the ranges are contiguous. After the
 * source completes, one extra empty batch with the maximum end time is emitted. For example, 250
 * records with length 100 give batches of 100, 100 and 50 records, then an empty one, with ids 1
 * to 4.
 */
package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;
import com.landetia.ltg.common.dto.units.ImmutablePacketInfo;
import com.landetia.ltg.common.dto.units.ImmutableSourceStatus;
import com.landetia.ltg.common.dto.units.ImmutableTimeNanosRange;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfo;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeMillis;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Value.Immutable
public interface ReprocessPacketizer<T extends TimeRecord> extends
        Function<Flux<T>, Flux<MicroBatch<T>>> {

    static final Logger log = LoggerFactory.getLogger(ReprocessPacketizer.class);

    /**
     * START_TIME is the min time of the first batch, and END_TIME is the max time of the final
     * empty batch.
     */
    static final TimeNanos START_TIME = TimeNanos.EPOCH.plus(DeltaNanos.ONE_DAY);
    static final TimeNanos END_TIME = TimeNanos.ofNanos(Long.MAX_VALUE);

    @Value.Default
    default int getBufferLength() {
        return 100;
    }

    @Value.Default
    default SourceStatus getSourceStatus() {
        return ImmutableSourceStatus.builder().value(0).name("reprocess").build();
    }

    /**
     * Each call makes a new id counter and a new last end time, so the returned function carries
     * its own state. It depends on map calling it one list at a time, in order.
     */
    default Function<List<T>, MicroBatch<T>> getListToPacketFunction() {
        final AtomicLong id = new AtomicLong(0L);
        final AtomicReference<TimeNanos> lastEndTime = new AtomicReference<>(START_TIME);
        return list -> {
            final PacketInfo packetInfo;
            final TimeNanos endTime;
            if (list.isEmpty()) {
                // Signal end of stream with a packet with no data, but whose end time is set to max. Ensures all buffers get flushed.
                // Implicitly trusts that list will be the last to arrive.
                log.info("Reached end of reprocess stream, returning packet with max end time to flush buffers");
                endTime = END_TIME;
            } else {
                // The end is one nanosecond after the last record in the list. For example, a last
                // record at 500 gives a max time of 501, and the next batch then starts at 501.
                endTime = list.get(list.size() - 1).getTime().plus(DeltaNanos.ofNanos(1L));
            }
            packetInfo = ImmutablePacketInfo.builder()
                    .id(id.incrementAndGet())
                    .status(getSourceStatus())
                    .systemTime(TimeMillis.ofMillis(System.currentTimeMillis()))
                    .timeRange(ImmutableTimeNanosRange.builder()
                            .minTime(lastEndTime.get())
                            .maxTime(endTime)
                            .build())
                    .build();
            // Saving this end time makes the next batch's min time equal to it, which keeps the
            // ranges free of gaps.
            lastEndTime.set(endTime);
            return ImmutableDefaultMicroBatch.<T> builder()
                    .packetInfo(packetInfo)
                    .addAllList(list) // Note: add all does nothing if list is empty
                    .build();
        };
    }

    @Override
    default Flux<MicroBatch<T>> apply(final Flux<T> dataFlux) {
        // buffer emits lists of up to the buffer length, and the last list may be shorter. Each
        // inner Mono is immediate, so flatMap keeps the order. The complete mapper adds the empty
        // list after the last buffer.
        return dataFlux.buffer(getBufferLength())
                .flatMap(Mono::just, null, () -> Mono.just(List.<T>of())) // send empty list at complete
                .map(getListToPacketFunction());
    }
}
