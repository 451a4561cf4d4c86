package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Geodesic calculations from a fixed start location; of() uses Vincenty's iteration, ofExact()
 * uses GeographicLib.
 */
public interface GeoCalc {

  public static GeoCalc of(GeoCoordinate startLocation) {
    return ImmutableGeoCalcVincenty.builder()
        .startLocation(startLocation)
        .build();
  }

  public static GeoCalc ofExact(GeoCoordinate startLocation) {
    return ImmutableGeoCalcGeoLib.builder()
        .startLocation(startLocation)
        .build();
  }

  GeoCoordinate getStartLocation();

  /**
   * Return the geodesic distance between the starting location and the given end location. Also return the initial and
   * final bearings.
   * 
   * @param endLocation terminating coordinate
   * @return start and end with bearings, and the distance between them
   */
  GeoPath getGeoPath(GeoCoordinate endLocation);

  /**
   * Formulation of the direct geodetic problem. Calculate the location at a distance (d) given a starting point's
   * location (lat1/lon1) and initial bearing on an ellipsoid model of the earth.
   *
   * @param initialBearing starting azimuth
   * @param distance projection from start
   * @return target
   */
  LocationAndDirection getProjectedPoint(Angle initialBearing, Distance distance);

  /**
   * Interpolate waypoints between start and end
   * 
   * @param geoLocationEnd terminating coordinate
   * @param interpCoeff (fraction, zero to 1) defining inner waypoints
   * @return one point per coefficient along the path
   */
  default List<LocationAndDirection> getWaypoints(GeoCoordinate geoLocationEnd, float[] interpCoeff) {
    return getWaypoints(getGeoPath(geoLocationEnd), interpCoeff);
  }

  /**
   * Interpolate the points
   * 
   * @param geoPath pre-computed geopath
   * @param interpCoeff fractional distances along geopath [0,1]
   * @return one point per coefficient along the path
   */
  default List<LocationAndDirection> getWaypoints(GeoPath geoPath, float[] interpCoeff) {
    Distance distanceTotal = geoPath.getDistance();
    // distance from start
    Distance[] distInterp = new Distance[interpCoeff.length];
    for (int i = 0; i < interpCoeff.length; i++) {
      // Fractions scale the total length: a 1,000 km path with coefficient 0.25 gives a waypoint
      // 250 km from the start. Values outside [0, 1] are used as given.
      distInterp[i] = Distance.ofMeters(distanceTotal.getMeters() * interpCoeff[i]);
    }
    return getWaypoints(geoPath, distInterp);
  }

  /**
   * Interpolate waypoints between start and end
   * 
   * @param geoPath pre-computed geopath
   * @param distInterp distances along geopath from start
   * @return one point per distance; distances below 10 m yield the start point
   */
  default List<LocationAndDirection> getWaypoints(GeoPath geoPath, Distance[] distInterp) {
    Angle initialBearing = geoPath.getStart().getDirection();
    List<LocationAndDirection> out = new LinkedList<>();
    for (Distance d : distInterp) {
      // Below 10 m the start point is reused rather than projected; for a zero-length path this
      // also avoids projecting along the NaN bearing Vincenty gives coincident points.
      if (d.getMeters() < 10.0) {
        out.add(geoPath.getStart());
      } else {
        out.add(getProjectedPoint(initialBearing, d));
      }
    }

    // Callers get a read-only list in the same order as the input distances.
    return Collections.unmodifiableList(out);
  }

  default LongitudeDifference getLongitudeDifference(GeoCoordinate geoLocationEnd) {
    return LongitudeDifference.ofStartEnd(getStartLocation(), geoLocationEnd);
  }

}
