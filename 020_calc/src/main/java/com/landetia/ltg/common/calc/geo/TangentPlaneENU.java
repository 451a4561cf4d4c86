package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.calc.geometry.EllipseImplicit;
import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import org.hipparchus.linear.MatrixUtils;
import org.hipparchus.linear.RealMatrix;
import org.immutables.value.Value;

/**
 * The plane tangent to the ellipsoid at a reference point, with local east, north and up axes in
 * km. Locations are projected onto it through their ECEF position.
 */
@Value.Immutable
public interface TangentPlaneENU {

    static TangentPlaneENU ofWGS84(final GeoCoordinate reference) {
        return ImmutableTangentPlaneENU.builder().reference(GeoCoordinateECEF.ofWGS84(reference)).build();
    }

    GeoCoordinateECEF getReference();

    /**
     * Rotation from ECEF axes to east, north, up at the reference.
     */
    @Value.Derived
    default RealMatrix getRotationMatrix() {
        final GeoCoordinateECEF r = getReference();
        return MatrixUtils.createRealMatrix(new double[][]{
                {-r.getSinLambda(), r.getCosLambda(), 0},
                {-r.getSinPhi() * r.getCosLambda(), -r.getSinPhi() * r.getSinLambda(), r.getCosPhi()},
                {r.getCosPhi() * r.getCosLambda(), r.getCosPhi() * r.getSinLambda(), r.getSinPhi()}});
    }

    /**
     * East, north and up of the location relative to the reference, in km.
     */
    default double[] getENU(final GeoCoordinate location) {
        final GeoCoordinateECEF p = GeoCoordinateECEF.ofWGS84(location);
        final GeoCoordinateECEF r = getReference();
        return getRotationMatrix().operate(new double[]{p.getX() - r.getX(), p.getY() - r.getY(), p.getZ() - r.getZ()});
    }

    /**
     * The error ellipse of a location drawn on the plane: centred at the location's east/north,
     * its angle (clockwise from north) turned into a rotation counter-clockwise from east.
     */
    default EllipseImplicit getGeometryEllipse(final GeoCoordinate location, final ErrorEllipse errorEllipse) {
        final double[] enu = getENU(location);
        return EllipseImplicit.ofParametric(errorEllipse.getSemiMajorAxis().getKilometers(),
                errorEllipse.getSemiMinorAxis().getKilometers(), Point2D.of(enu[0], enu[1]),
                errorEllipse.getAngle().getComplement());
    }
}
