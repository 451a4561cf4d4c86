package com.landetia.ltg.common.calc.geoenv;

import com.landetia.ltg.common.calc.geoenv.geomag.GeoMagneticModel;
import com.landetia.ltg.common.calc.geoenv.gndcond.GroundConductivityMatrix;
import com.landetia.ltg.common.calc.geoenv.sunposition.SunPosition;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.function.Function;

/**
 * The environment models a propagation path reads, each cached by time where it changes with
 * time: the geomagnetic model, the sun position and the ground conductivity.
 */
public interface GeoEnvCache {

    Function<TimeNanos, GeoMagneticModel> getGeoMagCache();

    Function<TimeNanos, SunPosition> getSunPositionCache();

    GroundConductivityMatrix getGroundConductivityMatrix();
}
