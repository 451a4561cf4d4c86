/*
 * Emits keep-alive records on a fixed timer, each stamped by the time supplier and carrying one
 * fixed status. The stream is shifted later by the max delay, optionally buffered against slow
 * consumers, and delivered on the parallel scheduler.
 */
package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.ImmutableSourceStatus;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.ltg.common.stream.dto.KeepAliveDataRecord;

import java.time.Instant;
import java.util.function.Supplier;

import org.immutables.value.Value;

import reactor.core.publisher.Flux;
import reactor.core.scheduler.Schedulers;

/**
 * Implements a generic supplier which simply emits keep alive messages
 * at a regular rate, at every interval.
 * @param <T> The message contained in non keep alive records
 */
@Value.Immutable
public interface PeriodicKeepAliveFluxSupplier<T extends TimeRecord> extends KeepAliveFluxSupplier<T> {

    /**
     * Has no default, so it must be set when building.
     */
    DeltaNanos getMaxDelay();

    @Value.Default
    default SourceStatus getStatus() {
        // Default status has value 10 and the name down.
        return ImmutableSourceStatus.builder().value(10).name("down").build();
    }

    @Value.Default
    default Supplier<TimeNanos> getTimeSupplier() {
        return () -> TimeNanos.ofInstant(Instant.now());
    }

    @Value.Default
    default DeltaNanos getIntervalDuration() {
        return DeltaNanos.ofMillis(500L);
    }

    @Value.Default
    default int getBackpressureBufferMaxSize() {
        return 300;
    }

    @Override
    default Flux<KeepAliveDataRecord<T>> get() {

        // The tick index is ignored; each record's time comes from the supplier at the tick,
        // before the delay, so records arrive about max delay after their stamped time, with their
        // spacing unchanged.
        Flux<KeepAliveDataRecord<T>> flux = Flux.interval(getIntervalDuration().toDuration())
                .map(i -> getTimeSupplier().get())
                .map(t -> KeepAliveDataRecord.<T>ofKeepAlive(t, getStatus()))
                .delaySequence(getMaxDelay().toDuration());

        // A size of zero or less skips the buffer; Flux.interval then signals an error when a tick
        // finds no downstream demand.
        if (getBackpressureBufferMaxSize() > 0){
            flux = flux.onBackpressureBuffer(getBackpressureBufferMaxSize());
        }

        // Downstream operators run on parallel scheduler threads, not on the timer thread.
        return flux.publishOn(Schedulers.parallel());
    }
}
