package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.ltg.common.dto.math.ImmutableErrorEllipse;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;

import java.util.function.ToLongFunction;

import org.immutables.value.Value;

/**
 * Options for grouping strokes into strike points; every attribute except the damage info
 * configuration has a default. The default id is the getNanos value of the first stroke's time, so
 * strike points whose first strokes give equal values share an id.
 */
@Value.Immutable
public interface StrikePointCalcConfiguration {


    /**
     * Used to assign Strike Point IDs.
     * @return a function to compute strike point ids, default is to use the nanoseconds of the time of the first ld
     * in the strike point
     */
    @Value.Default default ToLongFunction<Ld> getIdFunction() { return ld -> ld.getTime().getNanos(); }

    /**
     * Strike points will require that strokes are candidate for grouping only if they overlap with the leading stroke.
     * If overlap should be checked with ALL strokes of the strike point, then set this to true.
     * By default this is false.
     */
    @Value.Default default boolean isCheckOverlapAllStrokes() { return false; }

    /**
     * Ellipse Scaling factor applied to the stroke error ellipses when determining membership in a strike point.
     * Default is one.
     */
    @Value.Default default double getEllipseScalingFactor() { return 1d; }


    /**
     * This is the Fractional Overlap to determine if a stroke is candidate for membership in a strike,
     * if it has at least this portion of overlap of its "error" (region of consideration). Default is 25%
     */
    @Value.Default default double getEllipseOverlapFractionThreshold() { return 0.25d; }

    /**
     * By default if a stroke has no LdLocationQuality information, then we will not have a geometry ellipse
     * and it cannot be taken as a strike point vertex. This defaults to just assigning it a 100 meter circle.
     * @return the ellipse used for strokes without an error ellipse
     */
    @Value.Default default ErrorEllipse getDefaultEllipse() {
        // Equal semi-axes make a circle of radius 100 m, so the zero angle has no effect.
        return ImmutableErrorEllipse.builder()
                .semiMajorAxis(Distance.ofMeters((float) 100)).semiMinorAxis(Distance.ofMeters((float) 100))
                .angle(Angle.ZERO)
                .build();
    }

    /**
     * No default, so this must always be supplied.
     */
    StrikePointDamageInfoConfiguration getStrikePointDamageInfoConfig();
}
