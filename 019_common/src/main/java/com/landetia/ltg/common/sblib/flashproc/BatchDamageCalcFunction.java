/*
 * Rebuilds lightning flashes from incoming Ld micro-batches, attaches damage info, and emits the
 * result as Ld batches again. Each apply call creates its own serializer, reconstructor and damage
 * operator from the two configured settings, so separate calls share none of these objects.
 */
package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.flashcalc.BatchFlashReconstructor;
import com.landetia.ltg.common.calc.strikeptcalc.DamageFactorCalculator;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointDamageInfoConfiguration;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlashClusterSettings;
import com.landetia.ltg.common.dto.units.MicroBatch;

import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.immutables.value.Value;

import reactor.core.publisher.Flux;

/**
 * {@link Function} that reconstructs flashes from a flux of {@link Ld} batches,
 * calculates their damage info and serializes them back into {@link Ld} batches
 */
@Value.Immutable
public interface BatchDamageCalcFunction extends Function<Flux<MicroBatch<Ld>>, Flux<MicroBatch<Ld>>> {

    LdFlashClusterSettings getFlashClusterSettings();

    StrikePointDamageInfoConfiguration getDamageInfoConfiguration();

    @Override
    default Flux<MicroBatch<Ld>> apply(Flux<MicroBatch<Ld>> ldBatchFlux) {

        // The serializer's hold time is the cluster settings' maximum flash age, taken from the
        // same settings object the reconstructor receives.
        FlashSerializer flashSerializer = ImmutableFlashSerializer.builder().holdTime(
                getFlashClusterSettings().getMaxFlashAge()
        ).build();

        BatchFlashReconstructor batchFlashReconstructor = BatchFlashReconstructor.of(getFlashClusterSettings());

        UnaryOperator<MicroBatch<LdFlash>> damageInfoCalculator = DamageFactorCalculator.getBatchOperator(
                getDamageInfoConfiguration()
        );

        // Reconstruction must come first: the damage operator works on LdFlash batches, which only
        // exist after each Ld batch has been clustered.
        Flux<MicroBatch<LdFlash>> ldFlashBatchFlux = ldBatchFlux.map(batchFlashReconstructor)
                .map(damageInfoCalculator);

        // The serializer takes the whole flash flux rather than one batch at a time and turns it
        // back into Ld batches.
        return flashSerializer.apply(ldFlashBatchFlux);
    }

}
