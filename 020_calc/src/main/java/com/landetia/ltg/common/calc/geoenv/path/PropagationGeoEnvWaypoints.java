package com.landetia.ltg.common.calc.geoenv.path;

import com.landetia.ltg.common.calc.geo.GeoPath;
import com.landetia.ltg.common.dto.units.Angle;

import java.util.List;

import org.immutables.value.Value;

/**
 * A propagation path cut into waypoints, each with its environment.
 */
@Value.Immutable
public interface PropagationGeoEnvWaypoints {

    GeoPath getGeoPath();

    Angle getMinimumDaytimeSunElevation();

    List<GeoEnvWaypoint> getGeoEnvWaypoints();

}
