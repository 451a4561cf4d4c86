/*
 * Checks geophysical models and geometry helpers against hand-derived values. It covers the
 * geomagnetic, ground conductivity and sun position suppliers, ellipse overlap and containment,
 * and two distance calculations. It also covers grid dimension indexing and inverting a monotonic
 * curve. Each test builds its inputs directly and compares results within stated tolerances.
 */
package com.landetia.ltg.common.calc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.ltg.common.calc.geo.DistanceCalc;
import com.landetia.ltg.common.calc.geoenv.geomag.GeoMagElements;
import com.landetia.ltg.common.calc.geoenv.geomag.WMMGeoMagneticModelCollection;
import com.landetia.ltg.common.calc.geoenv.gndcond.GroundConductivityMatrix;
import com.landetia.ltg.common.calc.geoenv.sunposition.SunPosition;
import com.landetia.ltg.common.calc.geometry.EllipseComparisonAnalytic;
import com.landetia.ltg.common.calc.geometry.EllipseImplicit;
import com.landetia.ltg.common.calc.geometry.ImmutableMonotonic2dCurve;
import com.landetia.ltg.common.calc.geometry.Monotonic2dCurve;
import com.landetia.ltg.common.calc.geometry.grid.ImmutableUniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGridDimensionMultiple;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeoEnvAndGeometryTest {

    /**
     * Builds a coordinate from latitude and longitude given in degrees.
     */
    static GeoCoordinate at(float lat, float lon) {
        return ImmutableGeoCoordinate.builder().latitude(Angle.ofDegrees(lat)).longitude(Angle.ofDegrees(lon)).build();
    }

    @Test
    void environmentModelsLoadTheirDataFiles() {
        GeoMagElements mid = WMMGeoMagneticModelCollection.SUPPLIER_INSTANCE.get()
                .apply(TimeNanos.ofTimeFields(2021, 6, 1, 0, 0, 0, 0), Distance.ZERO).apply(at(45f, 10f));
        // the dipole field dips about 60 degrees at mid northern latitudes
        assertEquals(62, mid.getInclination().getDegrees(), 3);
        assertEquals(0.01, GroundConductivityMatrix.SUPPLIER_INSTANCE.get().apply(at(45f, 10f)).getConductivity(), 1e-9);
        // noon at Greenwich on the June solstice: the sun stands 90 - 51.5 + 23.4 degrees high
        SunPosition sun = SunPosition.ofTime(TimeNanos.ofTimeFields(2024, 6, 20, 12, 0, 0, 0));
        assertEquals(61.9, sun.apply(at(51.5f, 0f)).getElevation().getDegrees(), 0.5);
        // At 180 degrees east it is midnight at that instant, where the sun's lowest elevation is
        // 51.5 + 23.4 - 90 = -15.1 degrees.
        assertTrue(sun.apply(at(51.5f, 180f)).getElevation().getDegrees() < 0);
    }

    @Test
    void ellipsesOverlapByArea() {
        // Each circle's centre lies on the other circle's rim.
        EllipseImplicit circle = EllipseImplicit.ofCircle(1, Point2D.ORIGIN);
        EllipseImplicit shifted = EllipseImplicit.ofCircle(1, Point2D.of(1, 0));
        // two unit circles one radius apart share 2pi/3 - sqrt(3)/2
        assertEquals(2 * Math.PI / 3 - Math.sqrt(3) / 2,
                EllipseComparisonAnalytic.ofAnalytic(circle, shifted).getOverlapArea(), 1e-6);
        EllipseImplicit thin = EllipseImplicit.ofParametric(3, 0.5, Point2D.of(3.2, 0), Angle.ofDegrees(90));
        assertFalse(circle.isOverlapWithOther(thin));
        // Scaling the thin ellipse by 5 must make it reach the unit circle, which it missed at its
        // original size.
        assertTrue(circle.isOverlapWithOther(thin.applyScale(5)));
        // (0.6, 0.6) lies about 0.85 from the centre, inside the unit circle; (0.8, 0.8) lies
        // about 1.13 away, outside it.
        assertTrue(circle.isInside(Point2D.of(0.6, 0.6)));
        assertFalse(circle.isInside(Point2D.of(0.8, 0.8)));
    }

    /**
     * Expected value: 1e-6 degrees times about 110,600 m per degree of latitude at the equator is
     * 0.1106 m.
     */
    @Test
    void lambertDistanceOfPointsCentimetresApart() {
        // 1e-6 degrees of latitude at the equator are about 11 cm
        assertEquals(0.1106, DistanceCalc.LAMBERT.apply(at(0f, 0f), at(1e-6f, 0f)).getMeters(), 0.001);
    }

    /**
     * The chord is 2R sin(45 degrees) = R * sqrt(2), about 9,010 km for R = 6371008.8 m, checked
     * to within 10 m.
     */
    @Test
    void tunnelDistanceIsTheChordThroughTheEarth() {
        // two equator points 90 degrees apart lie sqrt(2) mean earth radii apart in a straight line
        assertEquals(Math.sqrt(2) * 6371008.8, DistanceCalc.TUNNEL.apply(at(0f, 0f), at(0f, 90f)).getMeters(), 10);
    }

    @Test
    void itemSpanningTheWholeGridDimensionGetsEveryIndex() {
        // An item's range is read from the first and second entries of its array.
        GridDimension<double[]> dimension = ImmutableGridDimensionMultiple.<double[]>builder().name("x")
                .uniformInterval(ImmutableUniformSampledInterval.builder().start(0).end(10).numberSteps(5).build())
                .lowerValueFunction(range -> range[0]).upperValueFunction(range -> range[1]).build();
        // A range of [-1, 11], covering all of [0, 10], gets every index from 0 to 4; [11, 12],
        // lying wholly above the end, gets none.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, dimension.getIndices(new double[] {-1, 11}));
        assertArrayEquals(new int[] {}, dimension.getIndices(new double[] {11, 12}));
    }

    @Test
    void curveGivesTheLeastXOfAFlatStretch() {
        // y stays at 1 from x = 1 to x = 5, so asking for y = 1 must give the start of that flat
        // run, x = 1.
        Monotonic2dCurve curve = ImmutableMonotonic2dCurve.builder().points(new ArrayList<>(List.of(Point2D.of(0, 0),
                Point2D.of(1, 1), Point2D.of(2, 1), Point2D.of(3, 1), Point2D.of(4, 1), Point2D.of(5, 1), Point2D.of(6, 2))))
                .build();
        assertEquals(1, curve.getX(1), 1e-9);
    }
}
