/*
 * Maps planar x/y perturbations around a center coordinate to geographic coordinates, acting as a
 * Function from Point2D to GeoCoordinate. getBestCalcFunction picks the exact or the local
 * implementation from the center's latitude. getErrorEllipseCoordinates turns an error ellipse
 * into polygon vertices around the origin and sends each one through apply. The buildJTSEllipse
 * methods turn those coordinates into a longitude/latitude JTS polygon and pass it to
 * GeometryUtils.processAntiMeridian.
 */
package com.landetia.ltg.common.calc.geo;

import com.landetia.ds.ltg.util.GeometryUtils;
import com.landetia.ltg.common.calc.geometry.EllipseImplicit;
import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.ltg.common.dto.math.ImmutableErrorEllipse;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

public interface PerturbationCalc extends Function<Point2D, GeoCoordinate> {

    /**
     *
     * @param latitudeThreshold
     *            absolute latitude at and above which the exact calculation is used
     * @return a function for creating perturbation calcs from center coordinates suitable for given
     *         latitude values
     */
    static Function<GeoCoordinate, PerturbationCalc> getBestCalcFunction(Angle latitudeThreshold) {
        // Both latitudes are compared as absolute degrees, so a negative threshold acts like its
        // positive value. For example, with a 60° threshold a center at -70° gets the exact calc
        // and one at 59.9° the local calc; exactly 60° gets the exact calc.
        return center -> {
            final double latitudeMagnitudeDeg = Math.abs(center.getLatitude().getDegrees());
            final double latitudeThresholdDeg = Math.abs(latitudeThreshold.getDegrees());
            return latitudeMagnitudeDeg >= latitudeThresholdDeg
                    ? PerturbationCalcExact.of(center)
                    : PerturbationCalcLocal.of(center);
        };
    }

    /**
     * @return the center coordinate of the perturbations
     */
    GeoCoordinate getCenter();

    /**
     * @param ellipse
     *            error ellipse; its angle is turned into the geometry angle by taking the
     *            complement modulo 180°
     * @param numVertices
     *            number of vertices of the polygon approximation
     * @return the outline of the ellipse as geographic coordinates
     */
    default List<GeoCoordinate> getErrorEllipseCoordinates(ErrorEllipse ellipse, int numVertices) {
        // The complement of the ellipse angle, reduced into the zero-to-pi range, orients an
        // implicit ellipse centered at the planar origin with semi-axes in kilometers, so its
        // vertices are perturbations from the center.
        final var angleGeometry = ellipse.getAngle().getComplement().getModulo(Angle.ZERO, Angle.PI);
        final var ellipseImplicit = EllipseImplicit.ofParametric(
            ellipse.getSemiMajorAxis().getKilometers(),
            ellipse.getSemiMinorAxis().getKilometers(),
            Point2D.ORIGIN,
            angleGeometry);
        final var perturbations = ellipseImplicit.getPolygonApproximation(numVertices);
        // Vertices are mapped through apply in iteration order, so the outline keeps the polygon's
        // order; numVertices only sizes the list up front.
        final List<GeoCoordinate> ellipseLocations = new ArrayList<>(numVertices);
        for (var perturbation : perturbations) {
            ellipseLocations.add(apply(perturbation));
        }
        return ellipseLocations;
    }

    /**
     * These two wrappers fix the calc kind for the location instead of choosing it by latitude.
     */
    static MultiPolygon buildJTSEllipseExact(GeoCoordinate location, ErrorEllipse el, int nbPoints) {
        return buildJTSEllipse(PerturbationCalcExact.of(location), el, nbPoints);
    }

    static MultiPolygon buildJTSEllipseLocal(GeoCoordinate location, ErrorEllipse el, int nbPoints) {
        return buildJTSEllipse(PerturbationCalcLocal.of(location), el, nbPoints);
    }

    static MultiPolygon buildJTSEllipse(PerturbationCalc calc, ErrorEllipse el, int nbPoints) {
        final var ellipseLocs = calc.getErrorEllipseCoordinates(el, nbPoints);
        final var coords = ellipseLocs.stream()
            .map(
                c -> new Coordinate(
                    c.getLongitude().getDegrees(),
                    c.getLatitude().getDegrees()))
            .collect(Collectors.toList());
        // JTS coordinates use longitude as x and latitude as y in degrees; the ring is closed
        // before the polygon is built.
        final Polygon p = GeometryUtils.polygon(GeometryUtils.ensureClosed(coords)
            .toArray(Coordinate[]::new));
        return GeometryUtils.processAntiMeridian(p);
    }

    /**
     * x and y are longitude and latitude in degrees, the semi-axes are meters multiplied by scale,
     * and angle is in degrees. All values are narrowed to float, and the ellipse is built with the
     * exact calc.
     */
    static MultiPolygon buildJTSEllipse(double x, double y, double smaj, double smin, double angle, double scale,
                                        int nbPoints) {
        final var centroid = ImmutableGeoCoordinate.builder()
            .longitude(Angle.ofDegrees((float) x))
            .latitude(Angle.ofDegrees((float) y))
            .build();
        final var errorEllipse = ImmutableErrorEllipse.builder()
            .semiMajorAxis(Distance.ofMeters((float) smaj).scale((float) scale))
            .semiMinorAxis(Distance.ofMeters((float) smin).scale((float) scale))
            .angle(Angle.ofDegrees((float) angle))
            .build();
        return buildJTSEllipseExact(centroid, errorEllipse, nbPoints);
    }

}
