/*
 * Models a propagation path between two coordinates at one time and turns it into environment data
 * per waypoint. The lazy attributes build on each other: a geo calculator from the start location,
 * the path and its length from that calculator and the end location, and the sun position and
 * geomagnetic model looked up in the environment cache for the path time. apply asks a
 * segmentation scheme for distances along the path, gets a waypoint for each, and gives every
 * waypoint its sun position, ground conductivity and geomagnetic elements. The path and the
 * minimum daytime sun elevation are also passed to the waypoints builder.
 */
package com.landetia.ltg.common.calc.geoenv.path;

import com.landetia.ltg.common.calc.geo.GeoCalc;
import com.landetia.ltg.common.calc.geo.GeoPath;
import com.landetia.ltg.common.calc.geoenv.GeoEnvCache;
import com.landetia.ltg.common.calc.geoenv.geomag.GeoMagElements;
import com.landetia.ltg.common.calc.geoenv.geomag.GeoMagneticModel;
import com.landetia.ltg.common.calc.geoenv.gndcond.GroundConductivityMatrix;
import com.landetia.ltg.common.calc.geoenv.sunposition.SunPosition;
import com.landetia.ltg.common.calc.geoenv.sunposition.SunPositionAtLocation;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.immutables.value.Value;

/**
 * Represents lightning propagation path between start and end coordinates at a given time.
 * Provides access to geophysical environment parameters along the path as well as calculation
 * helper methods required to navigate throughout its length.
 */
@Value.Immutable
public interface PropagationGeoEnvPath extends Function<PathSegmentationScheme, PropagationGeoEnvWaypoints> {

    GeoCoordinate getStartLocation();

    GeoCoordinate getEndLocation();

    TimeNanos getTime();

    GeoEnvCache getGeoEnvironmentCache();

    /**
     * Used when the builder sets no value; apply passes it unchanged to the waypoints.
     */
    @Value.Default
    default Angle getMinimumDaytimeSunElevation() {
        return Angle.ofDegrees(5.0F);
    }

    /**
     * Used when the builder sets no value; apply evaluates the geomagnetic model at this height
     * for every waypoint.
     */
    @Value.Default
    default Distance getGeomagneticAltitude() {
        return Distance.ofKilometers(70.0F);
    }

    @Value.Lazy
    default GeoCalc getGeoCalc() {
        return GeoCalc.of(getStartLocation());
    }

    /**
     * Measured from the start location, because the calculator comes from getGeoCalc.
     */
    @Value.Lazy
    default GeoPath getGeoPath() {
        return getGeoCalc().getGeoPath(getEndLocation());
    }

    @Value.Lazy
    default Distance getGeoDistance() {
        return getGeoPath().getDistance();
    }

    /**
     * Lazy, so each instance asks the cache at most once for this time.
     */
    @Value.Lazy
    default SunPosition getSunPosition() {
        return getGeoEnvironmentCache().getSunPositionCache().apply(getTime());
    }

    @Value.Lazy
    default GroundConductivityMatrix getGroundConductivityMatrix() {
        return getGeoEnvironmentCache().getGroundConductivityMatrix();
    }

    @Value.Lazy
    default GeoMagneticModel getGeomagneticModel() {
        return getGeoEnvironmentCache().getGeoMagCache().apply(getTime());
    }

    /**
     * Create Waypoints along a path with the given segmentation scheme.
     * @param pathSegmentationScheme The PathSegmentationScheme that results in a number of points on a path.
     * @return Waypoints instance holding the environment data at each point of the path.
     */
    @Override
    default PropagationGeoEnvWaypoints apply(final PathSegmentationScheme pathSegmentationScheme) {
        final ImmutablePropagationGeoEnvWaypoints.Builder builder = ImmutablePropagationGeoEnvWaypoints.builder();
        builder.geoPath(this.getGeoPath());
        builder.minimumDaytimeSunElevation(getMinimumDaytimeSunElevation());

        // For example, a 100 km path with ofNumSegments(4) gives five distances: 0, 25, 50, 75 and
        // 100 km.
        final Distance[] pathDistances = pathSegmentationScheme.apply(this.getGeoDistance());
        // The counter pairs each mapped waypoint with pathDistances by position, so the waypoints
        // must come back in the same order as the distances and the stream must stay sequential.
        final AtomicInteger pathDistanceIndex = new AtomicInteger(0);

        this.getGeoCalc().getWaypoints(this.getGeoPath(), pathDistances).stream()
                .map(wp -> {
                    final SunPositionAtLocation sunPositionAtLocation = getSunPosition().apply(wp.getLocation());
                    // Keeps the waypoint position but replaces its altitude with the geomagnetic
                    // altitude before the model is applied.
                    final GeoCoordinate coordAtAltitude = ImmutableGeoCoordinate
                            .builder().from(wp.getLocation())
                            .altitude(getGeomagneticAltitude())
                            .build();
                    final GeoMagElements geoMagElements = getGeomagneticModel().apply(coordAtAltitude);

                    return ImmutableGeoEnvWaypoint.builder()
                            .partialPropDistance(pathDistances[pathDistanceIndex.getAndIncrement()])
                            .waypoint(wp)
                            .sunPosition(sunPositionAtLocation)
                            .groundConductivity(getGroundConductivityMatrix().apply(wp.getLocation()))
                            .geoMagneticElements(geoMagElements)
                            .build();
                })
                .forEach(builder::addGeoEnvWaypoints);

        return builder.build();
    }
}
