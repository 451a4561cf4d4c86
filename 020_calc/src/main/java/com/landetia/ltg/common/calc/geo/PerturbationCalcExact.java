package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import org.immutables.value.Value;

/**
 * transforms cartesian x/y perturbations in kilometers around a center coordinate into geographic
 * coordinates by projecting from the center with a {@link GeoCalc}.
 */
@Value.Immutable
public interface PerturbationCalcExact extends PerturbationCalc {

    /**
     * creates an instance for the given center location
     */
    static PerturbationCalcExact of(GeoCoordinate center) {
        return ImmutablePerturbationCalcExact.builder()
            .center(center)
            .build();
    }

    /**
     * The default GeoCalc is built from the center. The builder may supply a different one.
     */
    @Value.Default
    default GeoCalc getGeoCalc() {
        return GeoCalc.of(getCenter());
    }

    @Override
    default GeoCoordinate apply(Point2D perturbationKm) {
        // The perturbation's magnitude in km is the projection distance, narrowed to float.
        final var distance = Distance.ofKilometers((float) perturbationKm.getMagnitude());
        // the complement of the perturbation angle is the direction used for the projection
        final Angle angle = perturbationKm.getAngle().getComplement();
        // The longitude is normalized to its signed form.
        return getGeoCalc().getProjectedPoint(angle, distance).getLocation().ensureSignedLongitude();
    }

}
