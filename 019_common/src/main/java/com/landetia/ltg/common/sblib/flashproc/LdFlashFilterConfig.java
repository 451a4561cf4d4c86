package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdDamageInfo;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlashPredicates;
import com.landetia.ltg.common.dto.ldflash.LdFlashToLdListEnum;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.function.Predicate;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.properties.ConstructorBinding;

/**
 * Holds parameters used to filter out LDFlash entities that don't meet certain
 * noise rejection criteria When the filter function is created using
 * {@link #getFilter()}, the provided values will filter out flashes that
 * * Are/are not IC (depending on the value of {@link #isExcludeIc()})
 * * Are/are not CG (depending on the value of {@link #isExcludeCg()})
 * * Have a strength (kA) for the first <b>negative</b> signal that is less
 * than {@link #getMinNegFirstStrokeCurrentKa()}
 * * Have a strength (kA) for the first <b>positive</b> signal that is less
 * than {@link #getMinPosFirstStrokeCurrentKa()}
 * * Have a total number of strokes (based on the damage info for the first
 * <b>negative</b> signal) less than {@link #getMinNegNumStrokes()}
 */
@ConstructorBinding
@Slf4j
public class LdFlashFilterConfig {
    /**
     * If set to true, the filter will exclude ICs
     */
    @Getter
    @Setter
    private boolean excludeIc;

    /**
     * If set to true, the filter will exclude CGs
     */
    @Getter
    @Setter
    private boolean excludeCg;

    /**
     * Minimum current (in kA) for the first <b>negative</b> signal
     */
    @Getter
    @Setter
    private float minNegFirstStrokeCurrentKa;

    /**
     * Minimum current (in kA) for the first <b>positive</b> signal
     */
    @Getter
    @Setter
    private float minPosFirstStrokeCurrentKa;

    /**
     * Minimum number of strokes for the first <b>negative</b> signal
     */
    @Getter
    @Setter
    private int minNegNumStrokes;

    /**
     * @return
     *         A filter function that will discard LDFlash entities that don't
     *         meet the criteria set in the fields of this config
     */
    public Predicate<LdFlash> getFilter() {
        // Checks run in order, and the first failing one discards the flash, so the predicate
        // returns true only for flashes to keep. Getters are read on every test, so setter changes
        // after this call still affect the returned filter.
        return ldFlash -> {
            // Any flash that IS_GROUND rejects counts as IC. With both excludeIc and excludeCg
            // set, every flash is discarded.
            if (isExcludeIc() && Predicate.not(LdFlashPredicates.IS_GROUND).test(ldFlash)) {
                log.trace("Discarding flash because it is an IC");
                return false;
            }

            if (isExcludeCg() && LdFlashPredicates.IS_GROUND.test(ldFlash)) {
                log.trace("Discarding flash because it is a CG");
                return false;
            }

            // The negative current is compared by absolute value. With a 10 kA minimum, a -5 kA
            // first stroke is discarded. A flash with no negative first stroke, or no signal on
            // it, passes this check.
            boolean firstNegSigTooLow = LdFlashToLdListEnum.NEGATIVE_FIRST_STROKES.getOptionalFirstLdFunction()
                    .apply(ldFlash)
                    .flatMap(Ld::getSignal)
                    .map(SourceSignalStrength::getKiloAmps)
                    .map(Math::abs)
                    .map(signalKa -> signalKa < this.getMinNegFirstStrokeCurrentKa())
                    .orElse(false);

            if (firstNegSigTooLow) {
                log.trace("Discarding flash because first neg CG too weak");
                return false;
            }

            // Unlike the negative check, the current is compared as it stands, with no Math.abs. A
            // flash with no positive first stroke, or no signal on it, passes.
            boolean firstPosSigTooLow = LdFlashToLdListEnum.POSITIVE_FIRST_STROKES.getOptionalFirstLdFunction()
                    .apply(ldFlash)
                    .flatMap(Ld::getSignal)
                    .map(SourceSignalStrength::getKiloAmps)
                    .map(signalKa -> signalKa < this.getMinPosFirstStrokeCurrentKa())
                    .orElse(false);

            if (firstPosSigTooLow) {
                log.trace("Discarding flash because first pos CG too weak");
                return false;
            }

            // A missing first negative stroke, damage info or stroke count passes. With
            // minNegNumStrokes of 2, a count of 1 is discarded.
            boolean firstNegStrokeNumTooLow = LdFlashToLdListEnum.NEGATIVE_FIRST_STROKES.getOptionalFirstLdFunction()
                    .apply(ldFlash)
                    .flatMap(Ld::getDamageInfo)
                    .flatMap(LdDamageInfo::getNumStrokesInStrike)
                    .map(numStrokes -> numStrokes < this.getMinNegNumStrokes())
                    .orElse(false);

            if (firstNegStrokeNumTooLow) {
                // The lookup is repeated only for the log message. The -1 fallback appears only if
                // this second lookup comes back empty.
                int numStrokes = LdFlashToLdListEnum.NEGATIVE_FIRST_STROKES.getOptionalFirstLdFunction()
                        .apply(ldFlash)
                        .flatMap(Ld::getDamageInfo)
                        .flatMap(LdDamageInfo::getNumStrokesInStrike)
                        .orElse(-1);
                log.trace("Discarding flash because stroke count {} less than threshold {}", numStrokes, this.getMinNegNumStrokes());
                return false;
            }

            // A flash is kept once no enabled check has discarded it.
            return true;
        };
    }
}
