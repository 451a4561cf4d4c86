package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Distance;

import org.immutables.value.Value;

/**
 * Geodesic between a starting and an end location: both points with their azimuths, and the distance between them.
 */

@Value.Immutable
public interface GeoPath {

  /**
   * Directions are Angle.NAN when Vincenty finds the points coincident.
   */
  public LocationAndDirection getStart();

  public LocationAndDirection getEnd();

  public Distance getDistance();

}
