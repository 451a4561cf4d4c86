/*
 * A speed held as a fraction of light speed, defaulting to 1. It converts a distance into a flight
 * time rounded to whole nanoseconds, and converts a flight time back into a distance.
 */
package com.landetia.ltg.common.dto.units;

import org.immutables.value.Value;

@Value.Immutable
public interface Speed {

    double C_METERS_PER_SECOND = 299_792_458.0;
    /**
     * Nanoseconds that light takes per meter, the reciprocal of C_METERS_PER_SECOND in ns.
     */
    double C_INV_NS_PER_METER = 3.33564095198152;

    static Speed ofFraction(final float fraction) {
        return ImmutableSpeed.builder().fraction(fraction).build();
    }

    Speed C = ofFraction(1.0f);

    @Value.Default
    default float getFraction() {
        return 1.0f;
    }

    default DeltaNanos getFlightTime(final Distance distance) {
        // Adding 0.5 before the long cast rounds non-negative results to the nearest ns. For
        // example, 300 m at C is 1000.69 ns, stored as 1001.
        return DeltaNanos.ofNanos((long) (distance.getMeters() / getFraction() * C_INV_NS_PER_METER + 0.5));
    }

    default Distance getDistance(final DeltaNanos flightTime) {
        // For example, 1000 ns at C gives about 299.79 m.
        return Distance.ofMeters((float) (flightTime.getNanos() * C_METERS_PER_SECOND / 1.0E9) * getFraction());
    }

}
