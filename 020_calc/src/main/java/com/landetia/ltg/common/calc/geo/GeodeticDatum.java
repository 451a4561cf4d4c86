package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;

import org.immutables.value.Value;

/**
 * Reference ellipsoid of a geodetic datum, defined by its semi major axis and reciprocal of flattening.
 *
 * WGS-84: WGS stands for World Geodetic System. WGS-84 is used in the Global Positioning System (GPS).
 */

@Value.Immutable
public interface GeodeticDatum {

  /**
   * WGS84 defining constants: a = 6,378,137 m and 1/f = 298.257223563, giving f ≈ 0.0033528 and b
   * ≈ 6,356,752.3 m. Other classes read this constant in their own static initializers.
   */
  public static final GeodeticDatum WGS84 = ImmutableGeodeticDatum.builder()
      .semiMajorAxis(Distance.ofMeters(6378137.0f))
      .reciprocalOfFlattening(298.257223563)
      .build();

  /**
   * Semi major axis of an ellipsoid, which is equal to the equatorial radius.
   * {@link Distance}
   * 
   */
  public abstract Distance getSemiMajorAxis();

  /**
   * Reciprocal of the flattening coefficient, a/(a-b)
   * 
   */
  public abstract double getReciprocalOfFlattening();

  /**
   * Flattening coefficient, (a-b)/a
   */
  @Value.Derived
  default double getFlattening() {
    return 1 / getReciprocalOfFlattening();
  }

  /**
   * Polar radius from reciprocal of flattening; defines the distance from the earth's center of mass to the pole along
   * Earth's rotational axis.
   * 
   */
  @Value.Derived
  default Distance getSemiMinorAxis() {
    // The float scale keeps b only to float precision, about half a meter at this size.
    return getSemiMajorAxis()
        .scale((float) (1 - getFlattening()));
  }

  /**
   * Squared eccentricity, (2f - f^2) or (a^2-b^2)/a^2. Zero for a sphere.
   */
  @Value.Derived
  default double getEccentricitySquared() {
    // For WGS84 e² ≈ 0.00669438.
    return 2 * getFlattening() - getFlattening() * getFlattening();
  }

  /**
   * Short notation, (b/a)^2 = 1 - e^2
   * 
   * @return (b/a)^2
   */
  @Value.Derived
  default double getBOverASquared() {
    return 1.0 - getEccentricitySquared();
  }

  /**
   * Shorthand notation, 1 minus flattening coefficient, b/a
   * 
   * @return b/a
   */
  @Value.Derived
  default double getOneMinusFlattening() {
    return 1.0 - getFlattening();
  }

  /**
   * Shorthand notation, used in Vincenty formulae (a^2-b^2)/b^2
   * 
   * @return (a^2-b^2)/b^2
   */
  @Value.Derived
  default double getAsqMBsqOverBsq() {
    // Second eccentricity squared e'², about 0.0067395 for WGS84; Vincenty's u² is cos²α times
    // this.
    return getEccentricitySquared() / (1.0 - getEccentricitySquared());
  }

  /**
   * Mean radius of curvature of meridian
   * 
   */
  @Value.Derived
  default Distance getRadiusMeanCurvature() {
    double e = Math.sqrt(getEccentricitySquared());
    double fctr = 0.5 * Math.sqrt((1 / getEccentricitySquared()) - 1) *
        Math.log((1 + e) / (1 - e));
    return getSemiMajorAxis().scale((float) fctr);
  }

  /**
   * Mean radius of the ellipsoid, (2a + b) / 3
   * 
   */
  @Value.Derived
  default Distance getRadiusMean() {
    // For WGS84 (2a + b) / 3 ≈ 6,371,008.8 m.
    return Distance.ofMeters((float) ((2 * getSemiMajorAxis().getMeters() + getSemiMinorAxis().getMeters()) / 3.0));
  }

  /**
   * Compute the radius of curvature in the prime vertical, measured along the normal to the surface plane
   * 
   * @param latitude latitude
   * @return the prime vertical radius of curvature
   */
  default Distance getRadiusPrimeVertical(Angle latitude) {

    double sinPhi = latitude.getSin();
    double fctr = 1 / Math.sqrt(1 -
        getEccentricitySquared() * sinPhi * sinPhi);
    // a on the equator, rising to a²/b ≈ 6,399,594 m at the poles.
    return getSemiMajorAxis().scale((float) fctr);
  }

  /**
   * Compute the Gaussian radius of curvature at the given latitude
   * 
   * @param latitude latitude
   * @return the Gaussian radius of curvature
   */
  default Distance getRadiusGaussian(Angle latitude) {

    double sinPhi = latitude.getSin();
    // sqrt(1 − e²) is b/a, so this gives b at the equator and a²/b at the poles.
    double fctr = Math.sqrt(1 - getEccentricitySquared()) /
        (1 - getEccentricitySquared() * sinPhi * sinPhi);
    return getSemiMajorAxis().scale((float) fctr);
  }

}
