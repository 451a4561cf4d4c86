/*
 * Converts a geodetic latitude into another latitude form by scaling its tangent by the datum's
 * getBOverASquared factor, then derives cosine, sine and angle from that tangent.
 */
package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;

import org.immutables.value.Value;

@Value.Immutable
public interface LatitudeGeocentric {

    Angle getLatitudeGeodetic();

    @Value.Default
    default GeodeticDatum getDatum() {
        return GeodeticDatum.WGS84;
    }

    @Value.Derived
    default double getTan() {
        return getDatum().getBOverASquared() * getLatitudeGeodetic().getTan();
    }

    @Value.Lazy
    default double getCos() {
        // The cosine is never negative, so the sine takes the sign of the tangent; e.g. tan 1
        // gives cos ≈ 0.7071.
        return 1 / Math.sqrt(1 + getTan() * getTan());
    }

    @Value.Lazy
    default double getSin() {
        return getTan() * getCos();
    }

    @Value.Lazy
    default Angle getLatitude() {
        return Angle.ofRadians((float) Math.atan(getTan()));
    }

}
