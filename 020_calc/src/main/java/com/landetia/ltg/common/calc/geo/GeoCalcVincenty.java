package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;

import org.hipparchus.util.FastMath;
import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Geodesic calculations on WGS84 by Vincenty's iterative inverse and direct formulae, done in
 * double and narrowed to float.
 */
@Value.Immutable
public interface GeoCalcVincenty extends GeoCalc {

  static final Logger log = LoggerFactory.getLogger(GeoCalcVincenty.class);

  /**
   * Convergence limit on the longitude change; 1e-6 rad is about 6 m on the surface (1e-6 × 6,371
   * km).
   */
  static final double ANGLE_DIFF_CHANGE_RAD_THRESHOLD = 1E-6;
  static final int MAX_ITER = 20;

  /**
   * Derived values are computed once when the object is built, so every call reuses the start's
   * reduced latitude.
   */
  @Value.Derived
  default LatitudeReduced getStartReducedLatitude() {
    return LatitudeReduced.ofWGS84(getStartLocation().getLatitude());
  }

  /**
   * Calculate the distance between the starting point and an end location (lat2/lon2) on the WGS84 ellipsoid. Method:
   * Vincenty's formula (inverse method) See Vincenty, T., 1975, "Direct and Inverse Solutions of Geodesics on the
   * Ellipsoid with applications of nested equations", Survey Review, vol XXII no 176, 88-93
   *
   * @param endLocation (lat, lon) of the end point
   * @return geocoordinate bearings and distance
   */
  @Override
  default GeoPath getGeoPath(GeoCoordinate endLocation) {
    final LatitudeReduced endReducedLatitude = LatitudeReduced.ofWGS84(endLocation.getLatitude());
    // Counts down; it reaches 0 only if all 20 passes end without converging.
    int iterLim = MAX_ITER;
    final LongitudeDifference lonDiff0 = getLongitudeDifference(endLocation);
    LongitudeDifference lonDiff = lonDiff0;
    AngularSeparation angularSeparation;
    double cosAzEquatorSq;
    double cos2sM;
    double lonDiffChangeRad;
    do {
      angularSeparation = ImmutableAngularSeparation.builder()
          .lat1(getStartReducedLatitude())
          .lat2(endReducedLatitude)
          .lonDiff(lonDiff)
          .build();
      // coincident points: no distance, bearings undefined
      if (angularSeparation.isZero()) {
        // This also keeps the eqn. 11 division by sin(sigma) away from zero; bearings are
        // Angle.NAN, so callers must not project from them.
        return ImmutableGeoPath.builder()
            .start(ImmutableLocationAndDirection.builder()
                .location(getStartLocation())
                .direction(Angle.NAN)
                .build())
            .end(ImmutableLocationAndDirection.builder()
                .location(endLocation)
                .direction(Angle.NAN)
                .build())
            .distance(Distance.ZERO)
            .build();
      }
      // eqn. 11
      double sinAzEquator = getStartReducedLatitude().getCos() * endReducedLatitude.getCos() *
          lonDiff.getSin() / angularSeparation.getSin();
      cosAzEquatorSq = 1 - sinAzEquator * sinAzEquator;
      // cos2sM is cos(2 * angular separation from the equator to the midpoint of the line), eqn. 17
      // If line is on the equator, cos2sM can't be computed, and is set to 0
      if (cosAzEquatorSq < 1E-6) {
        // The threshold keeps the eqn. 17 division away from a near-zero cos²α.
        cos2sM = 0.0;
      } else {
        cos2sM = angularSeparation.getCos() - 2 * getStartReducedLatitude().getSin() *
            endReducedLatitude.getSin() / cosAzEquatorSq;
      }
      // eqn. 10, 15
      Angle lonDiffPrev = lonDiff.getAngle();
      double f = GeodeticDatum.WGS84.getFlattening();
      double C = f / 16.0 * cosAzEquatorSq * (4. + f * (4. - 3. * cosAzEquatorSq));
      double lonDiffDeltaRad = (1.0 - C) * f * sinAzEquator * (angularSeparation.getAngle().getRadians() + C *
          angularSeparation.getSin() * (cos2sM + C *
              angularSeparation.getCos() * (-1.0 + 2.0 * cos2sM * cos2sM)));
      // Lambda is always rebuilt from the original difference L plus this pass's correction.
      lonDiff = LongitudeDifference.of(Angle.apply(lonDiff0.getAngle(),
          Angle.ofRadians((float) lonDiffDeltaRad), Float::sum));
      lonDiffChangeRad = Math.abs(lonDiff.getAngle().getRadians() - lonDiffPrev.getRadians());
      // repeat until asymptotic
    } while (lonDiffChangeRad > ANGLE_DIFF_CHANGE_RAD_THRESHOLD && --iterLim > 0);

    // eqn. 3
    double uSq = cosAzEquatorSq * GeodeticDatum.WGS84.getAsqMBsqOverBsq();
    // eqn. 6
    double A = 1 + uSq / 16384.0 * (4096.0 + uSq * (-768.0 + uSq * (320.0 - 175.0 * uSq)));
    // eqn. 7
    double B = uSq / 1024.0 * (256.0 + uSq * (-128.0 + uSq * (74.0 - 47.0 * uSq)));
    // eqn. 9
    double deltaSigmaRad = B * angularSeparation.getSin() * (cos2sM + B / 4.0 * (angularSeparation.getCos() *
        (-1.0 + 2.0 * cos2sM * cos2sM) -
        B / 6.0 * cos2sM * (-3.0 + 4.0 * angularSeparation.getSin() * angularSeparation.getSin()) *
            (-3.0 + 4.0 * cos2sM * cos2sM)));
    // eqn. 19, geodesic distance (m)
    Distance geoDistance = Distance.ofMeters((float) (GeodeticDatum.WGS84.getSemiMinorAxis().getMeters() * A *
        (angularSeparation.getAngle().getRadians() - deltaSigmaRad)));

    // initial bearing (forward azimuth); eqn. 20
    Angle azInitial = Angle.ofRadians((float) FastMath.atan2(
        endReducedLatitude.getCos() * lonDiff.getSin(),
        getStartReducedLatitude().getCos() * endReducedLatitude.getSin() -
            getStartReducedLatitude().getSin() * endReducedLatitude.getCos() * lonDiff.getCos()));

    // final bearing (reverse azimuth); eqn. 21
    Angle azFinal = Angle.ofRadians((float) FastMath.atan2(getStartReducedLatitude().getCos() * lonDiff.getSin(),
        -getStartReducedLatitude().getSin() * endReducedLatitude.getCos() +
            getStartReducedLatitude().getCos() * endReducedLatitude.getSin() * lonDiff.getCos()));


    // Hitting the limit still returns a result. Slow convergence is expected for nearly antipodal
    // points (half the circumference is about 20,000 km), so only shorter lines are logged.
    if (iterLim == 0 && geoDistance.getKilometers() < 19000) {
      log.error("Iter limit reached at distance < 19,000 km");
    }

    return ImmutableGeoPath.builder()
        .start(ImmutableLocationAndDirection.builder()
            .location(getStartLocation())
            .direction(azInitial)
            .build())
        .end(ImmutableLocationAndDirection.builder()
            .location(endLocation)
            .direction(azFinal)
            .build())
        .distance(geoDistance)
        .build();
  }

  /**
   * Formulation of the direct geodetic problem. Calculate the location at a distance (d) given a starting point's
   * location (lat1/lon1) and initial bearing on the WGS84 ellipsoid. Method: Vincenty's direct formula, see Vincenty,
   * T., 1974. Geodesics on the ellipsoid: inverse and direct geodesic problems.
   *
   * @param initialBearing {@link Angle} the starting azimuth
   * @param distance {@link Distance} from the starting location
   * @return {@link LocationAndDirection} target coordinate and azimuth there
   */
  @Override
  default LocationAndDirection getProjectedPoint(Angle initialBearing, Distance distance) {
    double sina1 = initialBearing.getSin();
    double cosa1 = initialBearing.getCos();
    // sigma1 is the angular distance on the auxiliary sphere from the equator to the start (eqn.
    // 1); sina is the sine of the azimuth at the equator (eqn. 2).
    double sig1 = Math.atan2(getStartReducedLatitude().getTan(), cosa1);
    double sina = getStartReducedLatitude().getCos() * sina1;
    double cosSqa = 1. - sina * sina;
    // eqn. 3
    double uSq = cosSqa * GeodeticDatum.WGS84.getAsqMBsqOverBsq();
    // eqn. 6
    double A = 1 + uSq / 16384.0 * (4096.0 + uSq * (-768.0 + uSq * (320.0 - 175.0 * uSq)));
    // eqn. 7
    double B = uSq / 1024.0 * (256.0 + uSq * (-128.0 + uSq * (74.0 - 47.0 * uSq)));
    // eqn. 8
    double sig0 = (distance.getMeters() / (GeodeticDatum.WGS84.getSemiMinorAxis().getMeters() * A));
    // eqn. 27
    double sig = sig0;
    // The loop runs at least once and stops after MAX_ITER passes whether or not it converged;
    // nothing is logged here.
    int iterations = 0;
    double cos2siga;
    double sinsig;
    double cossig;
    double sigp;
    do {
      // 2σm is twice sigma1 plus the current sigma.
      cos2siga = Math.cos(2.0 * sig1 + sig);
      sinsig = Math.sin(sig);
      cossig = Math.cos(sig);
      double dsig = B * sinsig * (cos2siga + B / 4. * (cossig * (-1. + 2. * cos2siga * cos2siga) - B / 6.0 *
          cos2siga * (-3. + 4. * sinsig * sinsig) * (-3. + 4. * cos2siga * cos2siga)));
      sigp = sig;
      // eqn. 28
      sig = sig0 + dsig;
    } while (Math.abs(sig - sigp) > 1e-6 && ++iterations < MAX_ITER);

    // sinsig, cossig and cos2siga come from the sigma before the last update, within the 1e-6 rad
    // tolerance.
    double f = GeodeticDatum.WGS84.getFlattening();
    double x = getStartReducedLatitude().getSin() * sinsig - getStartReducedLatitude().getCos() * cossig * cosa1;
    // eqn. 29
    double phi2 = Math.atan2(getStartReducedLatitude().getSin() * cossig +
        getStartReducedLatitude().getCos() * sinsig * cosa1, (1 - f) * Math.sqrt(sina * sina + x * x));
    // eqn. 30
    double lambda = Math.atan2(sinsig * sina1, getStartReducedLatitude().getCos() * cossig -
        getStartReducedLatitude().getSin() * sinsig * cosa1);
    // eqn. 10
    double C = f / 16.0 * cosSqa * (4. + f * (4. - 3. * cosSqa));
    // modified from eqn. 11
    double deltaLongitudeRad = lambda - (1 - C) * f * sina * (sig + C * sinsig *
        (cos2siga + C * cossig * (-1 + 2 * cos2siga * cos2siga)));
    // eqn. 31 final bearing (reverse azimuth); including reciprocal of line
    Angle az2 = Angle.ofRadians((float) Math.atan2(sina, -x));
    // Longitude is the start longitude plus the offset, not reduced to a range here, so results
    // may fall outside ±π.
    GeoCoordinate loc2 = ImmutableGeoCoordinate.builder()
        .latitude(Angle.ofRadians((float) phi2))
        .longitude(Angle.ofRadians(getStartLocation().getLongitude().getRadians() + (float) deltaLongitudeRad))
        .build();
    return ImmutableLocationAndDirection.builder()
        .location(loc2)
        .direction(az2)
        .build();
  }
}
