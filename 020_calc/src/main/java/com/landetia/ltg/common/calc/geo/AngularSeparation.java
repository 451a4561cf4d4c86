/*
 * Computes the central angle between two points from their reduced latitudes and longitude
 * difference. The sine and cosine are built from the trig values of those inputs and combined with
 * atan2. Each lazy value is computed once per immutable instance. The resulting angle drives a
 * near-zero test and an arc length for any radius.
 */
package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;

import org.hipparchus.util.FastMath;
import org.immutables.value.Value;

/**
 * Angular separation using Vincenty formula for ellipsoid model: Eqns. 20-23
 * Vincenty, T., 1974. Geodesics on the ellipsoid: inverse and direct geodesic problems.
 */

@Value.Immutable
public interface AngularSeparation {

  static final double DIST_MIN_METERS = 10;
  /**
   * 10 m over the mean radius of about 6,371 km gives roughly 1.57e-6 rad.
   */
  static final double PHI_MIN_RAD = DIST_MIN_METERS / GeodeticDatum.WGS84.getRadiusMean().getMeters();

  LatitudeReduced getLat1();

  LatitudeReduced getLat2();

  LongitudeDifference getLonDiff();

  @Value.Lazy
  default double getSin() {
    // eqn. 20
    double sinSqAngleSep = (getLat2().getCos() * getLonDiff().getSin()) * (getLat2().getCos() * getLonDiff().getSin())
        + (getLat1().getCos() * getLat2().getSin() -
            getLat1().getSin() * getLat2().getCos() * getLonDiff().getCos()) *
            (getLat1().getCos() * getLat2().getSin() -
                getLat1().getSin() * getLat2().getCos() * getLonDiff().getCos());
    // The square root is never negative, so the atan2 angle stays within [0, π].
    return FastMath.sqrt(sinSqAngleSep);
  }

  @Value.Lazy
  default double getCos() {
    // eqn. 21
    return (getLat1().getSin() * getLat2().getSin() +
        getLat1().getCos() * getLat2().getCos() * getLonDiff().getCos());
  }

  @Value.Lazy
  default Angle getAngle() {
    // eqn. 22
    return Angle.ofRadians((float) FastMath.atan2(getSin(), getCos()));
  }

  @Value.Lazy
  default boolean isZero() {
    // Separations under about 10 m count as zero. GeoCalcVincenty then returns zero distance and
    // NaN bearings.
    return (getAngle().getRadians() < PHI_MIN_RAD);
  }

  /**
   * Arc length is radius times radians: π/2 at 6,371 km gives about 10,008 km.
   */
  default Distance getDistance(Distance radiusEarth) {
    // eqn. 23
    return radiusEarth.scale(getAngle().getRadians());
  }

}
