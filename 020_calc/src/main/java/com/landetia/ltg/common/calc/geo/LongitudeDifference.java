package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import org.immutables.value.Value;

/**
 * the difference in longitude between two points
 */
@Value.Immutable
public interface LongitudeDifference {

    /**
     * @param startLocation
     *            start coordinate
     * @param endLocation
     *            end coordinate
     * @return the smallest angle difference of the end longitude relative to the start longitude
     */
    static LongitudeDifference ofStartEnd(GeoCoordinate startLocation, GeoCoordinate endLocation) {
        // The smallest difference is used, so crossing the antimeridian, for example from 179° to
        // -179°, gives a 2° difference rather than 358°.
        Angle lonDiff = endLocation.getLongitude().getSmallestAngleDifference(startLocation.getLongitude());
        return of(lonDiff);
    }

    static LongitudeDifference of(Angle lonDiff) {
        return ImmutableLongitudeDifference.builder()
            .angle(lonDiff)
            .build();
    }

    Angle getAngle();

    /**
     * Computed on first use and then cached.
     */
    @Value.Lazy
    default double getSin() {
        return getAngle().getSin();
    }

    @Value.Lazy
    default double getCos() {
        return getAngle().getCos();
    }

}
