/*
 * Runs Ld micro-batches through flash clustering, strike-point processing and a flash filter,
 * checking time ranges and record order on both Ld and flash batches along the way. The checks
 * only count and log; they never remove records or batches. Counters live in AtomicLong fields of
 * the instance, so totals accumulate across every flux passed to apply and are reported when each
 * flux terminates.
 */
package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ds.ltg.util.ThrottleCaller;
import com.landetia.ltg.common.calc.flashcalc.BatchFlashProcessor;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointProcessor;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.ImmutableDefaultMicroBatch;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.stream.processing.ImmutableTimeRecordOrderCheck;
import com.landetia.ltg.common.stream.processing.TimeRecordOrderCheck;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.scheduler.Schedulers;

/**
 * Process a flux of {@link Ld} into a flux of {@link LdFlash}
 * <p>Contains the following:</p>
 * <ol>
 *     <li>{@link StrikePointProcessor}</li>
 *     <li>{@link BatchFlashProcessor}</li>
 *     <li>{@link Predicate}</li>
 * </ol>
 * <p>With the following operations:</p>
 * <ol>
 *     <li>Check {@link Ld} block</li>
 *     <li>Check out-of-order {@link Ld}</li>
 *     <li>Process {@link Ld} into {@link LdFlash}</li>
 *     <li>Check {@link LdFlash} block</li>
 *     <li>Check out-of-order {@link LdFlash}</li>
 *     <li>Process {@link LdFlash} via {@link StrikePointProcessor}</li>
 *     <li>Filter {@link LdFlash}</li>
 * </ol>
 */
@Value.Immutable
public abstract class FlashProcessor
        implements Function<Flux<MicroBatch<Ld>>,
        Flux<MicroBatch<LdFlash>>> {

    Logger log = LoggerFactory.getLogger(FlashProcessor.class);

    abstract BatchFlashProcessor getBatchFlashProcessor();

    abstract StrikePointProcessor getStrikePointProcessor();

    abstract Predicate<LdFlash> getLdFlashFilter();

    @Value.Derived
    public UnaryOperator<MicroBatch<LdFlash>> getBatchFlashFilter(){
        Predicate<LdFlash> ldFlashFilter = getLdFlashFilter();
        // The new batch keeps the input's packet info and only the elements passing the predicate;
        // if none pass, an empty batch is still emitted.
        return inputBatch -> ImmutableDefaultMicroBatch.<LdFlash>builder()
                .addAllList(inputBatch.getList().stream()
                        .filter(ldFlashFilter).collect(Collectors.toList()))
                .packetInfo(inputBatch.getPacketInfo())
                .build();
    }


    private final AtomicLong numLdBatchIncorrectTimeRange = new AtomicLong(0);
    @Value.Derived
    public Consumer<MicroBatch<Ld>> getLdBatchTimeChecker() {
        // Each checker gets its own ThrottleCaller, kept across all the batches it sees.
        ThrottleCaller logCaller = ThrottleCaller.of1s();
        return ldBatch -> {
            if (!ldBatch.isElementListWithinTimeRange()) {
                // The count is taken before the logging call, so every bad batch is counted
                // whether or not this call logs it.
                long total = numLdBatchIncorrectTimeRange.incrementAndGet();
                logCaller.call(() -> {
                    log.error("Incoming Ld batch time range incorrect: {} (total count={})",
                            MicroBatch.getStringSummary(ldBatch), total);
                }, log::isDebugEnabled);

            }
        };
    }

    private final AtomicLong numLdOutOfOrder = new AtomicLong(0);

    @Value.Derived
    public TimeRecordOrderCheck<Ld> getLdRecordOrderChecker() {
        ThrottleCaller logCaller = ThrottleCaller.of1s();
        // Records rejected by the check are only counted and logged here; apply ignores the test
        // result, so they stay in their batch.
        return ImmutableTimeRecordOrderCheck.<Ld>builder()
                .isStrict(false)
                .rejectConsumer(ld -> {
                    long total = numLdOutOfOrder.incrementAndGet();
                    logCaller.call(() -> {
                        log.warn("Incoming out of order ld at {} (total count={})", ld.getTime().toInstant(),
                                total);
                    }, log::isDebugEnabled);
                })
                .build();
    }

    private final AtomicLong numLdFlashBatchIncorrectTimeRange = new AtomicLong(0);
    @Value.Derived
    public Consumer<MicroBatch<LdFlash>> getLdFlashBatchTimeChecker() {
        ThrottleCaller logCaller = ThrottleCaller.of1s();
        return ldFlashBatch -> {
            if (!ldFlashBatch.isElementListWithinTimeRange()) {
                long total = numLdFlashBatchIncorrectTimeRange.incrementAndGet();
                logCaller.call(() -> {
                    log.error("Ld flash batch time range incorrect: {} (total count={})",
                            MicroBatch.getStringSummary(ldFlashBatch), total);
                }, log::isDebugEnabled);
            }
        };
    }

    private final AtomicLong numLdFlashOutOfOrder = new AtomicLong(0);
    /**
     * Mirrors the Ld order checker for flashes coming out of the cluster step, with its own
     * counter and ThrottleCaller.
     */
    @Value.Derived
    public TimeRecordOrderCheck<LdFlash> getLdFlashRecordOrderChecker() {
        ThrottleCaller logCaller = ThrottleCaller.of1s();
        return ImmutableTimeRecordOrderCheck.<LdFlash>builder()
                .isStrict(false)
                .rejectConsumer(ldFlash -> {
                    long total = numLdFlashOutOfOrder.incrementAndGet();
                    logCaller.call(() -> {
                        log.warn("Flash: Out of order flash at {} (total count={})",
                                ldFlash.getTime().toInstant(), total);
                    }, log::isDebugEnabled);
                })
                .build();
    }


    /**
     * flashCount counts flashes after strike-point processing but before filtering, and
     * filteredFlashCount counts those left after the filter. For example, 120 in and 95 kept are
     * logged as 120 and 95.
     */
    private final AtomicLong flashCount = new AtomicLong(0);
    private final AtomicLong filteredFlashCount = new AtomicLong(0);

    @Override
    public Flux<MicroBatch<LdFlash>> apply(Flux<MicroBatch<Ld>> ldMicroBatchFlux) {
        // The doOnNext stages don't change the stream, so the checks sit between the
        // transformation steps. The first publishOn moves strike-point processing, counting and
        // filtering onto the parallel scheduler, away from the thread running the order checks.
        // The last publishOn moves downstream consumers there as well.
        return ldMicroBatchFlux
                .doOnNext(getLdBatchTimeChecker())
                .doOnNext(b -> b.getList().forEach(getLdRecordOrderChecker()::test))
                .map(getBatchFlashProcessor())
                .doOnNext(getLdFlashBatchTimeChecker())
                .doOnNext(p -> p.getList().forEach(getLdFlashRecordOrderChecker()::test))
                .publishOn(Schedulers.parallel())
                .map(getStrikePointProcessor())
                .doOnNext(packet -> flashCount.addAndGet(packet.getList().size()))
                .map(getBatchFlashFilter())
                .doOnNext(packet -> filteredFlashCount.addAndGet(packet.getList().size()))
                .doFinally(signalType -> {
                    // doFinally runs on completion, error or cancellation, so the totals are
                    // logged however the flux ends; they also include any earlier fluxes through
                    // this instance.
                    log.info("Read {} lightning flashes with {} passing filters", flashCount.get(), filteredFlashCount.get());
                }).publishOn(Schedulers.parallel());
    }
}
