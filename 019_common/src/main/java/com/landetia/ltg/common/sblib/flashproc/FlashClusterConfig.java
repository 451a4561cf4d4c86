/*
 * Holds the bound flash-cluster properties and turns them into the cluster settings and flash
 * calculation config objects. Every call to getConfig builds fresh settings and a fresh id
 * generator rather than caching them.
 */
package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.flashcalc.FlashCalcConfig;
import com.landetia.ltg.common.calc.flashcalc.ImmutableFlashCalcConfig;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlashClusterSettings;
import com.landetia.ltg.common.dto.ldflash.LdFlashClusterSettings;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToLongFunction;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.properties.ConstructorBinding;

@Slf4j
@Getter
@Setter
@ConstructorBinding
public class FlashClusterConfig {

    private ToLongFunction<TimeNanos> getIdFunction() {
        // In sequential mode the input time is ignored and a counter is returned instead. The
        // counter is created per call, so each config built starts again at 1 (incrementAndGet on
        // 0).
        if (isIdFunctionSequential()) {
            AtomicLong id = new AtomicLong(0);
            return timeNanos -> id.incrementAndGet();
        }
        // Otherwise a flash's id is its time in nanoseconds, so two flashes at the same nanosecond
        // get the same id.
        return TimeNanos::getNanos;
    }

    /**
     * Get the current flash cluster settings
     *
     * @return flash cluster settings object
     */
    public LdFlashClusterSettings getFlashClusterSettings() {
        return ImmutableLdFlashClusterSettings.builder()
                .nominalDistanceCg(Distance.ofKilometers(getNominalDistanceCgKm()))
                .nominalDistanceIc(Distance.ofKilometers(getNominalDistanceIcKm()))
                .nominalDistanceHybrid(Distance.ofKilometers(getNominalDistanceHybridKm()))
                .isIgnoreMissingIc(isIgnoreMissingIc()).build();
    }

    public FlashCalcConfig getConfig() {
        return ImmutableFlashCalcConfig.builder()
                .flashIdGenerator(getIdFunction())
                .isUseEllipseCollisionNominalDistance(isUseEllipseCollisionNominalDistance())
                .flashClusterSettings(getFlashClusterSettings()).build();
    }

    private boolean ignoreMissingIc;
    private boolean idFunctionSequential;
    private boolean useEllipseCollisionNominalDistance;
    /**
     * Distances are given in kilometres, e.g. 10.5 becomes Distance.ofKilometers(10.5) for the CG
     * nominal distance.
     */
    private float nominalDistanceCgKm;
    private float nominalDistanceIcKm;
    private float nominalDistanceHybridKm;

}
