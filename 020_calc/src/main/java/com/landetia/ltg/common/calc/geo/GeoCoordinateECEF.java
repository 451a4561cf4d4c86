package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.calc.geometry.point.Point3D;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import org.immutables.value.Value;

/**
 * Convert latitude-longitude-altitude on a reference ellipsoid (WGS84 by default) to ECEF (aka XYZ).
 */

@Value.Immutable
public interface GeoCoordinateECEF extends Point3D {

  public static GeoCoordinateECEF ofWGS84(GeoCoordinate location) {
    return ImmutableGeoCoordinateECEF.builder()
        .geodetic(location)
        .build();
  }

  /**
   * Latitude (φ), Longitude (λ)
   * 
   * @return geodetic coordinate
   */
  public GeoCoordinate getGeodetic();

  /**
   * Geodetic reference ellipsoid
   * 
   * @return the datum, WGS84 unless set
   */
  @Value.Default
  default GeodeticDatum getDatum() {
    return GeodeticDatum.WGS84;
  }

  /**
   * Trig terms are computed once at build time and shared by x, y and z.
   */
  @Value.Derived
  default double getSinPhi() {
    return getGeodetic().getLatitude().getSin();
  }

  @Value.Derived
  default double getCosPhi() {
    return getGeodetic().getLatitude().getCos();
  }

  @Value.Derived
  default double getSinLambda() {
    return getGeodetic().getLongitude().getSin();
  }

  @Value.Derived
  default double getCosLambda() {
    return getGeodetic().getLongitude().getCos();
  }

  /**
   * Prime vertical radius of curvature, a / sqrt(1 - e^2 sin^2(φ))
   * 
   * @return the prime vertical radius of curvature
   */
  @Value.Derived
  default Distance getPrimeVerticalRadius() {
    // N equals a on the equator and a²/b ≈ 6,399,594 m at the poles.
    double fctr = 1 / Math.sqrt(1 -
        getDatum().getEccentricitySquared() * getSinPhi() * getSinPhi());
    return getDatum().getSemiMajorAxis()
        .scale((float) fctr);
  }

  /**
   * Conversion to x. Units are km
   */
  @Override
  @Value.Derived
  default double getX() {

    // A missing altitude places the point on the ellipsoid surface.
    Distance altitude = getGeodetic().getAltitude()
        .orElse(Distance.ZERO);
    // Inputs are meters but coordinates come back in kilometers: the WGS84 point at 0°, 0° gives x
    // = 6,378.137, y = z = 0.
    return getPrimeVerticalRadius()
        .plus(altitude)
        .scale((float) (getCosPhi() * getCosLambda()))
        .getKilometers();
  }

  /**
   * Conversion to y. Units are km
   */
  @Override
  @Value.Derived
  default double getY() {
    Distance altitude = getGeodetic().getAltitude()
        .orElse(Distance.ZERO);
    return getPrimeVerticalRadius()
        .plus(altitude)
        .scale((float) (getCosPhi() * getSinLambda()))
        .getKilometers();
  }

  /**
   * Conversion to z. Units are km
   */
  @Override
  @Value.Derived
  default double getZ() {
    Distance altitude = getGeodetic().getAltitude()
        .orElse(Distance.ZERO);
    // z uses N·(b/a)², that is N(1 − e²), before adding altitude; at a pole this gives b, about
    // 6,356.752 km.
    return getPrimeVerticalRadius()
        .scale((float) getDatum().getBOverASquared())
        .plus(altitude)
        .scale((float) getSinPhi())
        .getKilometers();
  }
}
