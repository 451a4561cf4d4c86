package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;
import net.sf.geographiclib.GeodesicMask;

import org.immutables.value.Value;

/**
 * Geodesic calculations handed to GeographicLib on the WGS84 ellipsoid; inputs go in as degrees
 * and meters, and results are narrowed to float.
 */
@Value.Immutable
public interface GeoCalcGeoLib extends GeoCalc {

  /**
   * Calculate the distance between the starting point and an end location (lat2/lon2) on the WGS84 ellipsoid, using
   * the inverse geodesic solution of GeographicLib.
   *
   * @param endLocation (lat, lon) of the end point
   * @return geocoordinate bearings and distance
   */
  @Override
  default GeoPath getGeoPath(GeoCoordinate endLocation) {
    // The mask asks only for azimuths and distance, so the other fields of the result are left
    // unset.
    GeodesicData result = Geodesic.WGS84.Inverse(
        getStartLocation().getLatitude().getDegrees(), getStartLocation().getLongitude().getDegrees(),
        endLocation.getLatitude().getDegrees(), endLocation.getLongitude().getDegrees(),
        GeodesicMask.AZIMUTH | GeodesicMask.DISTANCE);
    return ImmutableGeoPath.builder()
        .start(ImmutableLocationAndDirection.builder()
            .location(getStartLocation())
            .direction(Angle.ofDegrees((float) result.azi1))
            .build())
        .end(ImmutableLocationAndDirection.builder()
            .location(endLocation)
            .direction(Angle.ofDegrees((float) result.azi2))
            .build())
        .distance(Distance.ofMeters((float) result.s12))
        .build();
  }

  /**
   * Formulation of the direct geodetic problem. Calculate the location at a distance (d) given a starting point's
   * location (lat1/lon1) and initial bearing on the WGS84 ellipsoid, using the direct geodesic solution of
   * GeographicLib.
   *
   * @param initialBearing {@link Angle} the starting azimuth
   * @param distance {@link Distance} from the starting location
   * @return {@link LocationAndDirection} target coordinate and azimuth there
   */
  @Override
  default LocationAndDirection getProjectedPoint(Angle initialBearing, Distance distance) {
    // The mask requests only the end position and the azimuth there; no iteration limit or cut-off
    // is applied in this method.
    GeodesicData g = Geodesic.WGS84.Direct(getStartLocation().getLatitude().getDegrees(),
        getStartLocation().getLongitude().getDegrees(),
        initialBearing.getDegrees(),
        distance.getMeters(),
        GeodesicMask.LATITUDE | GeodesicMask.LONGITUDE | GeodesicMask.AZIMUTH);
    return ImmutableLocationAndDirection.builder()
        .location(ImmutableGeoCoordinate.builder()
            .latitude(Angle.ofDegrees((float) g.lat2))
            .longitude(Angle.ofDegrees((float) g.lon2))
            .build())
        .direction(Angle.ofDegrees((float) g.azi2))
        .build();
  }
}
