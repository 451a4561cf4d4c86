package com.landetia.ltg.common.calc.flashcalc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdPredicates;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlash;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlashBatch;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlashClusterSettings;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfoPopulated;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Receives MicroBatches of events and reconstructs LdFlashes from them.
 * <p>
 * This takes a batch and returns a batch, not ImmutableLdFlashes by themselves. Batches are used because LDFlashes are
 * output when they reach the end of their lifetime, which is set when events with a timestamp outside the flash max
 * age arrive. The events that trigger that could be quite far in the future when compared to the events that are
 * part of the flash.
 */
@Slf4j
public class BatchFlashReconstructor implements Function<MicroBatch<Ld>, MicroBatch<LdFlash>> {

    public static BatchFlashReconstructor of(final LdFlashClusterSettings flashClusterSettings) {
        return new BatchFlashReconstructor(flashClusterSettings);
    }

    private final LdFlashClusterSettings flashClusterSettings;
    /**
     * Events grouped by flash ID, each list in arrival order. The HashMap is not synchronized, so
     * apply must not run concurrently.
     */
    private final Map<Long, LinkedList<Ld>> flashBuilderMap;
    private final AtomicLong totalFlashCounter;
    private final AtomicLong inconsistentFlashCounter;

    private BatchFlashReconstructor(final LdFlashClusterSettings flashClusterSettings) {
        this.flashClusterSettings = flashClusterSettings;
        this.flashBuilderMap = new HashMap<>();
        this.totalFlashCounter = new AtomicLong(0);
        this.inconsistentFlashCounter = new AtomicLong(0);
    }

    public long getTotalNumberFlashes() {
        return totalFlashCounter.get();
    }

    public long getTotalNumberInconsistentFlashes() {
        return inconsistentFlashCounter.get();
    }

    /**
     * Events without a flash ID are dropped here and never reach a flash or the counters.
     */
    private void processLd(final Ld ld) {
        if (ld.getFlashId().isEmpty()) {
            log.warn("Ld with timestamp {} doesn't have a flash ID, discarding", ld.getTime().toInstant());
            return;
        }

        ld.getFlashId().ifPresent(flashId -> {
            // The list is created on the first event of a flash ID and appended to afterwards.
            flashBuilderMap.computeIfAbsent(flashId, k -> new LinkedList<>());
            flashBuilderMap.get(flashId).add(ld);
        });
    }

    /**
     * Compares the reconstructed CG and IC counts with the multiplicity and cpCount stored on the
     * first event. A field that is absent skips its check.
     */
    private boolean isValidFlash(final LdFlash flash) {
        // Check that the CG and IC has the same number, reported in the LD fields
        long numCgs = flash.getLds().stream().filter(LdPredicates.IS_GROUND).count();
        // Every event that is not ground is counted as IC.
        long numIcs = flash.getLds().size() - numCgs;
        // A lambda cannot assign a local variable, so the result goes through a mutable holder.
        AtomicBoolean isValid = new AtomicBoolean(true);

        // check the FlashClusterSettings to see if the ignoreMissingIc field is set
        if (!flashClusterSettings.isIgnoreMissingIc()) {
            flash.getFirstEvent().getCpCount().ifPresent(cpCount -> {
                if (cpCount != numIcs) {
                    log.warn("Reconstructed flash has {} ICs, which doesn't equal the stored field value of {}",
                            numIcs, cpCount);
                    isValid.set(false);
                }
            });
        }

        flash.getFirstEvent().getMultiplicity().ifPresent(cgCount -> {
            if (cgCount != numCgs) {
                log.warn("Reconstructed flash has {} CGs, which doesn't equal the stored field value of {}",
                        numCgs, cgCount);
                isValid.set(false);
            }
        });

        return isValid.get();
    }

    @Override
    public MicroBatch<LdFlash> apply(final MicroBatch<Ld> ldBatch) {
        PacketInfoPopulated packetInfoPopulated = PacketInfoPopulated.of(ldBatch);

        ldBatch.getList().forEach(this::processLd);

        // let's attempt to output.
        // Check all flash_ids and output any with first stroke age higher than max_flash_age.
        // Flashes are removed from the map as they are output.
        DeltaNanos maxAge = flashClusterSettings.getMaxFlashAge();
        // A flash waits until the batch time is strictly more than maxAge past its first arrived
        // event. With a 1 s maxAge and a first stroke at 10 s, it leaves with the first batch
        // whose max time exceeds 11 s.
        TimeNanos currentTime = packetInfoPopulated.getMaxTime();

        // Matching entries are collected first, so the map is not modified while its entry set is
        // being streamed.
        List<Map.Entry<Long, LinkedList<Ld>>> removeList = this.flashBuilderMap.entrySet().stream()
                .filter(entry -> DeltaNanos.between(entry.getValue().getFirst().getTime(), currentTime)
                        .compareTo(maxAge) > 0)
                .collect(Collectors.toList());
        removeList.forEach(entry -> flashBuilderMap.remove(entry.getKey()));

        // Events stay in arrival order; they are not sorted here.
        List<LdFlash> outputFlashes = removeList.stream().map(entry -> ImmutableLdFlash.builder()
                        .flashClusterSettings(flashClusterSettings)
                        .lds(entry.getValue())
                        .build())
                        .collect(Collectors.toList());

        totalFlashCounter.addAndGet(outputFlashes.size());
        // Inconsistent flashes are only counted; they are still returned in the batch.
        inconsistentFlashCounter.addAndGet(
                outputFlashes.stream().filter(fl -> !isValidFlash(fl)).count()
        );

        return ImmutableLdFlashBatch.builder().addAllList(outputFlashes)
                .packetInfo(packetInfoPopulated.getShiftedPacketInfo(maxAge)).build();
    }
}
