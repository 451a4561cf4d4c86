package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.ltg.common.stream.dto.KeepAliveDataRecord;

import java.util.function.Supplier;

import reactor.core.publisher.Flux;

/**
 * Generic supplier for a Flux of keep alive messages.
 * @param <T> The message contained in records in non keep alive messages
 */
public interface KeepAliveFluxSupplier<T extends TimeRecord>
        extends Supplier<Flux<KeepAliveDataRecord<T>>> {}
