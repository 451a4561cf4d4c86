package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.strikeptcalc.ImmutableStrikePointCalcConfiguration;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointCalcConfiguration;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointDamageInfoConfiguration;
import com.landetia.ltg.common.dto.ld.Ld;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToLongFunction;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.properties.ConstructorBinding;

/**
 * Holds parameters used by the strike point algorithm
 */
@Slf4j
@ConstructorBinding
public class StrikePointConfig {

    /**
     * Whether the strike point algorithm is enabled
     */
    @Setter
    @Getter
    private boolean enabled;

    /**
     * Scaling factor applied to the ellipses
     */
    @Setter
    @Getter
    private double ellScalingFactor;

    /**
     * Fraction threshold for when one ellipse overlaps with another
     */
    @Setter
    @Getter
    private double ellOverlapFractionThreshold;

    /**
     * If set to true, overlap is checked for all strokes
     */
    @Setter
    @Getter
    private boolean checkOverlapAllStrokes;

    /**
     * When true, ids are assigned sequentially starting at 1
     *
     * When false, id is set using nanos from Lds time
     */
    @Setter
    @Getter
    private boolean idFunctionSequential;

    /**
     * @return The unique Id function for strike point
     */
    private ToLongFunction<Ld> getIdFunction() {
        if (this.isIdFunctionSequential()) {
            // The counter is captured by the returned function, so each function counts on its own
            AtomicLong id = new AtomicLong();
            // The Ld is ignored. The first call returns 1, the next 2, and so on.
            return ld -> id.incrementAndGet();
        }
        // Only the nanos field of the Ld time is used, so two Lds with equal nanos get the same
        // id.
        return ld -> ld.getTime().getNanos();
    }

    /**
     * @param damageInfoConfiguration
     *            Used to provide damage info for output Lds
     * @return The strike point config used at runtime
     */
    public StrikePointCalcConfiguration getStrikePointConfig(final StrikePointDamageInfoConfiguration damageInfoConfiguration) {
        // Each call builds a new configuration with its own id function. In sequential mode, two
        // configurations built from this object each number from 1 independently.
        return ImmutableStrikePointCalcConfiguration.builder()
                .ellipseScalingFactor(this.getEllScalingFactor())
                .ellipseOverlapFractionThreshold(this.getEllOverlapFractionThreshold())
                .isCheckOverlapAllStrokes(this.isCheckOverlapAllStrokes())
                .idFunction(this.getIdFunction())
                .strikePointDamageInfoConfig(damageInfoConfiguration)
                .build();
    }
}
