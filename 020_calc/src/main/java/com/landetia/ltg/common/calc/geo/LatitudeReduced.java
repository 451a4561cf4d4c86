/*
 * Derives a reduced latitude from a geodetic one: its tangent is the geodetic tangent times the
 * datum's one-minus-flattening factor, and cosine, sine and angle all follow from that tangent.
 */
package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;

import org.hipparchus.util.FastMath;
import org.immutables.value.Value;

/**
 * reduced (or parametric) latitude of a point based on its geodetic latitude
 */
@Value.Immutable
public interface LatitudeReduced {

    static LatitudeReduced ofWGS84(Angle latitude) {
        return ImmutableLatitudeReduced.builder()
            .datum(GeodeticDatum.WGS84)
            .latitudeGeodetic(latitude)
            .build();
    }

    Angle getLatitudeGeodetic();

    @Value.Default
    default GeodeticDatum getDatum() {
        return GeodeticDatum.WGS84;
    }

    @Value.Derived
    default double getTan() {
        return getDatum().getOneMinusFlattening() * getLatitudeGeodetic().getTan();
    }

    @Value.Lazy
    default double getCos() {
        // The cosine is never negative, so the sine carries the sign of the tangent; e.g. tan -1
        // gives cos ≈ 0.7071 and sin ≈ -0.7071.
        return 1 / FastMath.sqrt(1 + getTan() * getTan());
    }

    @Value.Lazy
    default double getSin() {
        return getTan() * getCos();
    }

    @Value.Lazy
    default Angle getLatitudeReduced() {
        return Angle.ofRadians((float) FastMath.atan(getTan()));
    }
}
