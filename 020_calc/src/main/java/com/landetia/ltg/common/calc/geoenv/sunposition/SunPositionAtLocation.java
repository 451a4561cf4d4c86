package com.landetia.ltg.common.calc.geoenv.sunposition;

import com.landetia.ltg.common.dto.units.Angle;

import org.immutables.value.Value;

/**
 * The sun seen from one location: its elevation above the horizon (negative at night).
 */
@Value.Immutable
public interface SunPositionAtLocation {

    Angle getElevation();

}
