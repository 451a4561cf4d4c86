/*
 * Turns a live data flux into micro-batches. Each data item is wrapped as a data record carrying
 * the data status, and the result is merged with a fresh flux from every keep-alive supplier. Only
 * records strictly later than the last accepted one pass through. Survivors go to the debug
 * consumer and then to the keep-alive-to-micro-batch function. Rejected records go to the event
 * reject consumer, which by default forwards only data records to the data reject consumer.
 */
package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.ImmutableSourceStatus;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.ltg.common.stream.dto.KeepAliveDataRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.immutables.value.Value;

import reactor.core.publisher.Flux;

@Value.Immutable
public interface RealtimePacketizer<T extends TimeRecord> extends
        Function<Flux<T>, Flux<MicroBatch<T>>> {

    List<KeepAliveFluxSupplier<T>> getKeepAliveSuppliers();

    KeepAliveToMicroBatchFluxFunction<T> getKeepAliveToMicroBatchFunction();

    @Value.Default
    default SourceStatus getDataStatus() {
        return ImmutableSourceStatus.builder().value(0).name("healthy").build();
    }

    @Value.Default
    default Consumer<T> getDataRejectConsumer() {
        return (d) -> {
        };
    }

    /**
     * By default, rejected keep-alive records are dropped silently, and only rejected data reaches
     * the data reject consumer.
     */
    @Value.Default
    default Consumer<KeepAliveDataRecord<T>> getEventRejectConsumer() {
        return r -> {
            if (r.isData()) {
                getDataRejectConsumer().accept(r.getData());
            }
        };
    }

    @Value.Default
    default Consumer<KeepAliveDataRecord<T>> getDebugKeepAliveConsumer() {
        return k -> {
        };
    }

    @Override
    default Flux<MicroBatch<T>> apply(final Flux<T> dataFlux) {
        // Flux.merge interleaves the sources as they emit, so the order across data and keep-alive
        // records depends on emission timing.
        final List<Flux<KeepAliveDataRecord<T>>> allFluxes = new LinkedList<>();
        allFluxes.add(dataFlux.map(d -> KeepAliveDataRecord.ofData(d, getDataStatus())));
        // Supplier::get runs once per apply call, so each call subscribes to new keep-alive
        // fluxes.
        allFluxes.addAll(getKeepAliveSuppliers().stream().map(Supplier::get).collect(Collectors.toList()));
        // A new check is built on each apply call, so its last-seen time is not shared between
        // calls. With strict mode, a record with the same time as the last accepted one is
        // rejected. For example, a keep-alive at 100 after data at 100 is rejected.
        final TimeRecordOrderCheck<KeepAliveDataRecord<T>> timeEnforcer = ImmutableTimeRecordOrderCheck
                .<KeepAliveDataRecord<T>> builder()
                .isStrict(true)
                .rejectConsumer(getEventRejectConsumer())
                .build();
        return getKeepAliveToMicroBatchFunction()
                .apply(Flux.merge(allFluxes).filter(timeEnforcer).doOnNext(getDebugKeepAliveConsumer()));
    }
}
