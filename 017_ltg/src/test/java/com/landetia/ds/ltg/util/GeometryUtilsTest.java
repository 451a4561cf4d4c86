/*
 * Checks GeometryUtils shapes and measurements against hand-computed ellipsoid values: an ellipse
 * and a polar circle by their envelopes, splitting at the antimeridian, area in square kilometres
 * and conversion from meters to degrees.
 */
package com.landetia.ds.ltg.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.MultiPolygon;

class GeometryUtilsTest {

    @Test
    void ellipseSpansItsAxesAroundTheCentre() {
        // 10 km north-south (angle 0), 5 km east-west, at 10E 45N; 1 degree latitude is ~111.1 km
        MultiPolygon mp = GeometryUtils.ellipse(10, 45, 10_000, 5_000, 0);
        Envelope env = mp.getEnvelopeInternal();
        // Height is twice the 10 km semi-axis: 20 / 111.1 ≈ 0.18 degrees.
        assertEquals(2 * 10 / 111.1, env.getHeight(), 0.01);
        // A degree of longitude is 111.3 km × cos 45° ≈ 78.7 km, so the width is 10 / 78.7 ≈ 0.127
        // degrees.
        assertEquals(2 * 5 / (111.3 * Math.cos(Math.toRadians(45))), env.getWidth(), 0.01);
        assertEquals(45, env.centre().y, 0.001);
        // near the pole the azimuthal projection takes over
        Envelope polar = GeometryUtils.circle(10, 80, 10_000, 24).getEnvelopeInternal();
        // At 80N a degree of latitude is about 111.7 km, so the circle spans 20 / 111.7 ≈ 0.179
        // degrees.
        assertEquals(2 * 10 / 111.7, polar.getHeight(), 0.01);
        // A zero semi-axis returns null rather than a degenerate shape.
        assertNull(GeometryUtils.ellipse(10, 45, 0, 5_000, 0));
    }

    @Test
    void ellipseAcrossTheAntiMeridianIsSplit() {
        // A 10 km radius from 179.99E reaches past 180, so the result holds two polygons.
        assertEquals(2, GeometryUtils.ellipse(179.99, 0, 10_000, 10_000, 0).getNumGeometries());
    }

    @Test
    void areaAndDegreesOnTheEllipsoid() {
        // one degree square at the equator: 111.32 km x 110.57 km
        double area = GeometryUtils.areaSqKm(GeometryUtils.polygon(new Coordinate(0, 0), new Coordinate(1, 0),
                new Coordinate(1, 1), new Coordinate(0, 1), new Coordinate(0, 0)));
        // 111.32 × 110.57 ≈ 12,308.7 km², within a tolerance of 30.
        assertEquals(12_308, area, 30);
        // At 0, 0 this many meters equals one degree.
        assertEquals(1, GeometryUtils.meters2Degrees(111_319.5, 0, 0), 1e-4);
    }
}
