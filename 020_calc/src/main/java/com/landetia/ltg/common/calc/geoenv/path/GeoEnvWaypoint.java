package com.landetia.ltg.common.calc.geoenv.path;

import com.landetia.ltg.common.calc.geo.LocationAndDirection;
import com.landetia.ltg.common.calc.geoenv.geomag.GeoMagElements;
import com.landetia.ltg.common.calc.geoenv.gndcond.GroundConductivity;
import com.landetia.ltg.common.calc.geoenv.sunposition.SunPositionAtLocation;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;

import org.immutables.value.Value;

/**
 * GeoEnvWaypoint is a waypoint location that is annotated with geomagnetic,
 * insolation and ground conductivity data.
 * <p>
 * I.e. this class provides all of the environmental factors that are usually
 * needed for propagation calculation.
 *
 */
@Value.Immutable
public interface GeoEnvWaypoint {

  /**
   * Column names and order must stay in step with getDisplayString, which writes the same four
   * values in this order, separated by ", ".
   */
  String DISPLAY_STRING_HEADER = "Prop distance (km), Sun Elevation (deg), Rel prop direction (deg), B-field inclination (deg)";

  /** Progagation distance from previous waypoint **/
  Distance getPartialPropDistance();

  /** Current waypoint **/
  LocationAndDirection getWaypoint();

  SunPositionAtLocation getSunPosition();

  GroundConductivity getGroundConductivity();

  GeoMagElements getGeoMagneticElements();

  /**
   * Evaluated once on first access and cached afterwards.
   */
  @Value.Lazy
  default Angle getRelativePropagationDirection() {
    return getGeoMagneticElements().getRelativeDirection(getWaypoint());
  }

  /**
   * Writes one row for DISPLAY_STRING_HEADER with one decimal per value, e.g. 12.345 km prints as
   * "12.3". It reads getRelativePropagationDirection, so a call here triggers that lazy
   * computation.
   */
  default String getDisplayString() {
    return String.format("%2.1f, ", getPartialPropDistance().getKilometers())
        + String.format("%2.1f, ", getSunPosition().getElevation().getDegrees())
        + String.format("%2.1f, ", getRelativePropagationDirection().getDegrees())
        + String.format("%2.1f", getGeoMagneticElements().getInclination().getDegrees());
  }

}
