/*
 * Turns each micro-batch of events into a batch of finished flashes. Every event in the batch is
 * fed to one stateful clusterer. Flashes whose first event is older than the maximum flash age,
 * measured at the batch's latest time, are then drained and returned. The returned packet info is
 * shifted back by that same age.
 */
package com.landetia.ltg.common.calc.flashcalc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlashBatch;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlashBatch;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfoPopulated;

import java.util.List;
import java.util.function.Function;

import org.immutables.value.Value;

@Value.Immutable
public interface BatchFlashProcessor extends Function<MicroBatch<Ld>, LdFlashBatch> {
    FlashCalcConfig getConfig();

    /**
     * Immutables computes derived attributes once, when the instance is built. So one clusterer,
     * with its open flashes, carries over between apply calls.
     */
    @Value.Derived
    default FlashClusterer getFlashClusterer() {
        return FlashClusterer.of(getConfig());
    }

    default LdFlashBatch apply(final MicroBatch<Ld> ldBatch) {
        PacketInfoPopulated packetInfoPopulated = PacketInfoPopulated.of(ldBatch);
        ldBatch.getList().forEach(getFlashClusterer());
        DeltaNanos maxAge = getConfig().getFlashClusterSettings().getMaxFlashAge();
        List<LdFlash> outputFlashes = getFlashClusterer().drainFlashes(packetInfoPopulated.getMaxTime(), maxAge);
        return ImmutableLdFlashBatch.builder().addAllList(outputFlashes)
                .packetInfo(packetInfoPopulated.getShiftedPacketInfo(maxAge)).build();
    }

}
