package com.landetia.ltg.common.calc.flashcalc;

import com.landetia.ltg.common.calc.geometry.EllipseImplicit;
import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.ldflash.LdFlashClusterSettings;
import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.ltg.common.dto.math.ImmutableErrorEllipse;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.function.ToLongFunction;

import org.immutables.value.Value;

@Value.Immutable
public interface FlashCalcConfig {
    /**
     * A 10 m circle makes an event with no error ellipse act almost as a point.
     */
    ErrorEllipse DEFAULT_ERROR_ELLIPSE = ImmutableErrorEllipse.builder()
            .semiMajorAxis(Distance.ofMeters(10))
            .semiMinorAxis(Distance.ofMeters(10))
            .angle(Angle.ZERO)
            .build();

    LdFlashClusterSettings getFlashClusterSettings();

    // By default, the flash ID is the nanosecond timestamp of the first event.
    @Value.Default
    default ToLongFunction<TimeNanos> getFlashIdGenerator() {
        // Two flashes whose first events share a nanosecond timestamp get the same ID.
        return TimeNanos::getNanos;
    }

    /**
     * If this is true (the default), an event joins a flash when its scaled error ellipse overlaps the nominal range
     * and it is within the maximum distance. If false, use the nominal distance to the first stroke for determining
     * clustering.
     *
     * @return whether to use error ellipse overlap for clustering
     */
    @Value.Default
    default boolean isUseEllipseCollisionNominalDistance() {
        return true;
    }

    // When below are used, they are all centered at the origin, because they refer to the RELATIVE expected error.

    @Value.Derived
    default EllipseImplicit getNominalCgRange() {
        // Derived values are computed once at build time, so the cluster settings cannot change
        // them afterwards.
        return EllipseImplicit.ofCircle(getFlashClusterSettings().getNominalDistanceCg().getKilometers(), Point2D.ORIGIN);
    }

    @Value.Derived
    default EllipseImplicit getNominalHybridRange() {
        return EllipseImplicit.ofCircle(getFlashClusterSettings().getNominalDistanceHybrid().getKilometers(), Point2D.ORIGIN);
    }

    @Value.Derived
    default EllipseImplicit getNominalIcRange() {
        return EllipseImplicit.ofCircle(getFlashClusterSettings().getNominalDistanceIc().getKilometers(), Point2D.ORIGIN);
    }
}
