/*
 * Rebuilds a record stream from incoming micro-batches and re-batches it through the configured
 * keep-alive-to-micro-batch function. Each batch must carry packet info. A batch that has records
 * yields one data record per element, tagged with the packet's status. An empty batch yields
 * keep-alive records spaced by the packet interval across the packet's time range. The per-batch
 * lists are flattened in order before re-batching.
 */
package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfo;
import com.landetia.ltg.common.dto.units.PacketInfoPopulated;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.ltg.common.stream.dto.KeepAliveDataRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;

@Value.Immutable
public interface RealtimePacketSynchronizer<T extends TimeRecord> extends
        Function<Flux<MicroBatch<T>>, Flux<MicroBatch<T>>> {
    static final Logger log = LoggerFactory.getLogger(RealtimePacketSynchronizer.class);

    /**
     * The keep-alive function is built with no explicit settings, so all of its defaults apply.
     */
    static <T extends TimeRecord> RealtimePacketSynchronizer<T> of() {
        return ImmutableRealtimePacketSynchronizer.<T> builder()
                .keepAliveToMicroBatchFunction(ImmutableKeepAliveToMicroBatchFluxFunction.<T> builder().build())
                .build();
    }

    KeepAliveToMicroBatchFluxFunction<T> getKeepAliveToMicroBatchFunction();

    /**
     * Marked derived, so Immutables computes this function once when the instance is built rather
     * than on each call.
     */
    @Value.Derived
    default Function<MicroBatch<T>, List<KeepAliveDataRecord<T>>> getPacketToListFunction() {
        return p -> {
            final List<KeepAliveDataRecord<T>> out = new LinkedList<>();
            // A batch without packet info fails the whole stream here, because its time range and
            // status are needed below.
            final PacketInfo packetInfo = p.getPacketInfo().orElseThrow(
                    () -> new IllegalArgumentException("Packet info must be present for packet synchronization"));
            final PacketInfoPopulated packetInfoPopulated = PacketInfoPopulated.of(packetInfo);
            if (p.getList().isEmpty()) {
                TimeNanos time = packetInfoPopulated.getMinTime();
                // The do-while emits at least one keep-alive even when the min time is not below
                // the max time. For example, with min 0, max 25 and interval 10, it emits records
                // at 0, 10 and 20, and stops at 30.
                do {
                    log.debug("Injecting keep-alive record at {} with status {}", time,
                            packetInfoPopulated.getStatus().getValue());
                    out.add(KeepAliveDataRecord.ofKeepAlive(time, packetInfoPopulated.getStatus()));
                    time = time.plus(getKeepAliveToMicroBatchFunction().getPacketInterval().getInterval());
                } while (time.compareTo(packetInfoPopulated.getMaxTime()) < 0);
                return out;
            }
            p.getList().forEach(t -> out.add(KeepAliveDataRecord.ofData(t, packetInfoPopulated.getStatus())));
            return out;
        };
    }

    @Override
    default Flux<MicroBatch<T>> apply(final Flux<MicroBatch<T>> packetFlux) {
        // flatMapIterable unpacks each list in order, so records keep the batch order before they
        // are re-batched.
        return getKeepAliveToMicroBatchFunction()
                .apply(packetFlux.map(getPacketToListFunction()).flatMapIterable(Function.identity()));
    }
}
