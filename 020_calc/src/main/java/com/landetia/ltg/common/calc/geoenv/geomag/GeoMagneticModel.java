package com.landetia.ltg.common.calc.geoenv.geomag;

import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.util.function.Function;

/**
 * The earth's magnetic field at a location.
 */
public interface GeoMagneticModel extends Function<GeoCoordinate, GeoMagElements> {
}
