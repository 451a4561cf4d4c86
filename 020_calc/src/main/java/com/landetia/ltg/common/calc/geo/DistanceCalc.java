package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.util.function.BiFunction;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicMask;

/**
 * Compute distance between two GeoCoordinates
 */
public interface DistanceCalc
    extends BiFunction<GeoCoordinate, GeoCoordinate, Distance> {

  /**
   * Long distance calculation using GeographicLib
   */
  DistanceCalc EXACT = (loc1, loc2) -> Distance.ofMeters((float) Geodesic.WGS84.Inverse(
      loc1.getLatitude().getDegrees(), loc1.getLongitude().getDegrees(),
      loc2.getLatitude().getDegrees(), loc2.getLongitude().getDegrees(),
      GeodesicMask.DISTANCE).s12);

  /**
   * Simple subterranean (straight through tunnel) distance between two lat/lon points: the chord between the points
   * on the unit sphere, scaled by the mean earth radius.
   */
  DistanceCalc TUNNEL = (loc1, loc2) -> {
    // Identical points return zero without any trigonometry; equality is exact, so nearby but
    // distinct points still go through the chord formula.
    if (loc1.equals(loc2)) {
      return Distance.ZERO;
    }
    // convert both points to XYZ on the unit sphere
    LatitudeReduced reducedLatitude1 = LatitudeReduced.ofWGS84(loc1.getLatitude());
    LatitudeReduced reducedLatitude2 = LatitudeReduced.ofWGS84(loc2.getLatitude());
    double lon1Rad = loc1.getLongitude().getRadians();
    double lon2Rad = loc2.getLongitude().getRadians();
    double sinLambda1 = Math.sin(lon1Rad);
    double cosLambda1 = Math.cos(lon1Rad);
    double sinLambda2 = Math.sin(lon2Rad);
    double cosLambda2 = Math.cos(lon2Rad);
    // chord components between the two points
    double dx = reducedLatitude2.getCos() * cosLambda2 - reducedLatitude1.getCos() * cosLambda1;
    double dy = reducedLatitude2.getCos() * sinLambda2 - reducedLatitude1.getCos() * sinLambda1;
    double dz = reducedLatitude2.getSin() - reducedLatitude1.getSin();
    // Chord length between unit vectors, from 0 for coincident points to 2 for opposite ones.
    double c = Math.sqrt(dx * dx + dy * dy + dz * dz);
    // Two equator points 90° apart give c = √2, which the mean radius (about 6,371 km) turns into
    // about 9,010 km.
    return GeodeticDatum.WGS84.getRadiusMean()
        .scale((float) c);
  };

  /**
   * Lambert, W. D. (1942). The distance between two widely separated points on the surface of the Earth.
   * Journal of the Washington Academy of Sciences, 32(5), 125-129.
   * Meeus, J. H. (1992). Astronomical Algorithms.
   */
  DistanceCalc LAMBERT = (loc1, loc2) -> {
    LatitudeReduced lat1 = LatitudeReduced.ofWGS84(loc1.getLatitude());
    LatitudeReduced lat2 = LatitudeReduced.ofWGS84(loc2.getLatitude());
    // Identical points would make sigma zero and sin²(σ/2) a zero divisor in y, so they return
    // zero first.
    if (loc1.equals(loc2)) {
      return Distance.ZERO;
    }

    AngularSeparation angularSeparation = ImmutableAngularSeparation.builder()
        .lat1(lat1)
        .lat2(lat2)
        .lonDiff(LongitudeDifference.ofStartEnd(loc1, loc2))
        .build();

    Angle sigma = angularSeparation.getAngle();
    Angle sigmaOver2 = sigma.scale(0.5f);
    // P and Q are taken from the reduced latitudes, not the geodetic ones.
    Angle avgLat = Angle.apply(lat1.getLatitudeReduced(), lat2.getLatitudeReduced(), (a, b) -> (a + b) / 2);
    Angle halfLatRange = Angle.apply(lat1.getLatitudeReduced(), lat2.getLatitudeReduced(), (a, b) -> (b - a) / 2);
    double sinSigma = angularSeparation.getSin();
    double cosP = avgLat.getCos();
    double cos2P = cosP * cosP;
    double sin2P = 1.0 - cos2P;
    double sinQ = Math.sin(halfLatRange.getRadians());
    double sin2Q = sinQ * sinQ;
    double cos2Q = 1.0 - sin2Q;
    double sinSigmaOver2 = Math.sin(sigmaOver2.getRadians());
    double sin2SigmaOver2 = sinSigmaOver2 * sinSigmaOver2;
    double cos2SigmaOver2 = 1.0 - sin2SigmaOver2;
    if (sin2SigmaOver2 == 0.0) {
      return Distance.ZERO;
    }

    double x = (sigma.getRadians() - sinSigma) * sin2P * cos2Q / cos2SigmaOver2;
    double y = (sigma.getRadians() + sinSigma) * cos2P * sin2Q / sin2SigmaOver2;
    // Central angle minus the flattening correction, then scaled by the semi-major axis.
    double scaleFctr = sigma.getRadians() - (GeodeticDatum.WGS84.getFlattening() / 2.0) * (x + y);
    return GeodeticDatum.WGS84.getSemiMajorAxis()
        .scale((float) scaleFctr);
  };

}
