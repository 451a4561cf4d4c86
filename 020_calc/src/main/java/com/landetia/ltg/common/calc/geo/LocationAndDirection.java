/*
 * Value type that pairs a geographic coordinate with an angle, with no derived values.
 */
package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import org.immutables.value.Value;

@Value.Immutable
public interface LocationAndDirection {

    GeoCoordinate getLocation();

    Angle getDirection();

}
