package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ds.ltg.util.ThrottleCaller;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlashToLdListEnum;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfoPopulated;
import com.landetia.ltg.common.stream.processing.ImmutableSortBuffer;
import com.landetia.ltg.common.stream.processing.ImmutableTimeRecordOrderCheck;
import com.landetia.ltg.common.stream.processing.SortBuffer;
import com.landetia.ltg.common.stream.processing.TimeRecordOrderCheck;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;

/**
 * Turns batches of flashes back into a time-ordered stream of Ld batches. A flash is only emitted
 * once complete, so its strokes can be older than those of flashes emitted before it; the Lds are
 * therefore held in a sort buffer for the hold time (the longest a flash can last) and each output
 * batch carries the input packet's time range shifted back by the hold time. Needs packet info
 * with time range and system time on every batch.
 */
@Value.Immutable
public abstract class FlashSerializer implements Function<Flux<MicroBatch<LdFlash>>, Flux<MicroBatch<Ld>>> {

    private static final Logger log = LoggerFactory.getLogger(FlashSerializer.class);

    abstract DeltaNanos getHoldTime();

    @Value.Derived
    public SortBuffer<Ld> getSortBuffer() {
        return ImmutableSortBuffer.<Ld>builder().holdDuration(getHoldTime()).build();
    }

    private final AtomicLong numLdBatchIncorrectTimeRange = new AtomicLong(0);

    @Value.Derived
    public Consumer<MicroBatch<Ld>> getLdBatchTimeChecker() {
        ThrottleCaller logCaller = ThrottleCaller.of1s();
        return ldBatch -> {
            if (!ldBatch.isElementListWithinTimeRange()) {
                long total = numLdBatchIncorrectTimeRange.incrementAndGet();
                logCaller.call(() -> {
                    log.error("Serialized Ld batch time range incorrect: {} (total count={})",
                            MicroBatch.getStringSummary(ldBatch), total);
                }, log::isDebugEnabled);
            }
        };
    }

    private final AtomicLong numLdOutOfOrder = new AtomicLong(0);

    @Value.Derived
    public TimeRecordOrderCheck<Ld> getLdRecordOrderChecker() {
        ThrottleCaller logCaller = ThrottleCaller.of1s();
        return ImmutableTimeRecordOrderCheck.<Ld>builder()
                .isStrict(false)
                .rejectConsumer(ld -> {
                    long total = numLdOutOfOrder.incrementAndGet();
                    logCaller.call(() -> {
                        log.warn("Serialized out of order ld at {} (total count={})", ld.getTime().toInstant(),
                                total);
                    }, log::isDebugEnabled);
                })
                .build();
    }

    /**
     * All the Lds of a flash batch, flash by flash, with the batch's packet info.
     */
    @Value.Derived
    public Function<MicroBatch<LdFlash>, MicroBatch<Ld>> getFlashToLdFunction() {
        return flashBatch -> ImmutableDefaultMicroBatch.<Ld>builder()
                .packetInfo(flashBatch.getPacketInfo())
                .addAllList(flashBatch.getList().stream()
                        .flatMap(flash -> LdFlashToLdListEnum.ALL.apply(flash).stream())
                        .collect(Collectors.toList()))
                .build();
    }

    @Override
    public Flux<MicroBatch<Ld>> apply(final Flux<MicroBatch<LdFlash>> ldFlashBatchFlux) {
        final SortBuffer<Ld> sortBuffer = getSortBuffer();
        return ldFlashBatchFlux
                .map(getFlashToLdFunction())
                .map(ldBatch -> {
                    final PacketInfoPopulated packetInfo = PacketInfoPopulated.of(ldBatch);
                    final List<Ld> released = sortBuffer.apply(ldBatch.getList(), packetInfo.getMaxTime());
                    return (MicroBatch<Ld>) ImmutableDefaultMicroBatch.<Ld>builder()
                            .packetInfo(packetInfo.getShiftedPacketInfo(getHoldTime()))
                            .addAllList(released)
                            .build();
                })
                .doOnNext(getLdBatchTimeChecker())
                .doOnNext(b -> b.getList().forEach(getLdRecordOrderChecker()::test));
    }
}
