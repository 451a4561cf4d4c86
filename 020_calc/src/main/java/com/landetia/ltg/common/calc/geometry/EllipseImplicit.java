package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.units.Angle;

import java.util.ArrayList;
import java.util.List;

import org.hipparchus.linear.MatrixUtils;
import org.hipparchus.linear.RealMatrix;
import org.immutables.value.Value;

/**
 * An ellipse in the plane: centre, semi-axis a along the axis turned by the rotation
 * (counter-clockwise from x) and semi-axis b across it. Its implicit form is
 * AA x^2 + BB x y + CC y^2 + DD x + EE y + FF = 0, normalised so that the left side equals
 * (x'/a)^2 + (y'/b)^2 - 1 in the ellipse's own (primed) frame: negative inside, zero on it,
 * positive outside.
 */
@Value.Immutable
public interface EllipseImplicit {

    static EllipseImplicit ofParametric(final double a, final double b, final Point2D center, final Angle rotation) {
        return ImmutableEllipseImplicit.builder().a(a).b(b).center(center).rotation(rotation).build();
    }

    static EllipseImplicit ofCircle(final double radius, final Point2D center) {
        return ofParametric(radius, radius, center, Angle.ZERO);
    }

    Point2D getCenter();

    double getA();

    double getB();

    Angle getRotation();

    @Value.Derived
    default double getCosPhi() {
        return Math.cos(getRotation().getRadians());
    }

    @Value.Derived
    default double getSinPhi() {
        return Math.sin(getRotation().getRadians());
    }

    @Value.Derived
    default double getAA() {
        return getCosPhi() * getCosPhi() / (getA() * getA()) + getSinPhi() * getSinPhi() / (getB() * getB());
    }

    @Value.Derived
    default double getBB() {
        return 2 * getCosPhi() * getSinPhi() * (1 / (getA() * getA()) - 1 / (getB() * getB()));
    }

    @Value.Derived
    default double getCC() {
        return getSinPhi() * getSinPhi() / (getA() * getA()) + getCosPhi() * getCosPhi() / (getB() * getB());
    }

    @Value.Derived
    default double getDD() {
        return -2 * getAA() * getCenter().getX() - getBB() * getCenter().getY();
    }

    @Value.Derived
    default double getEE() {
        return -getBB() * getCenter().getX() - 2 * getCC() * getCenter().getY();
    }

    @Value.Derived
    default double getFF() {
        final double h = getCenter().getX();
        final double k = getCenter().getY();
        return getAA() * h * h + getBB() * h * k + getCC() * k * k - 1;
    }

    /**
     * Translation then rotation that bring this ellipse to the origin with its axes on x and y.
     */
    @Value.Derived
    default AffineTransformation getTransformationPrimedCoordinates() {
        return ImmutableAffineTransformation.builder()
                .translation(getCenter().toNegative())
                .rotation(getRotation().getNegative())
                .build();
    }

    /**
     * Rotation then translation that bring primed coordinates back to the original ones.
     */
    @Value.Derived
    default AffineTransformation getTransformationOriginalCoordinates() {
        return ImmutableAffineTransformation.builder()
                .translation(getCenter())
                .rotation(getRotation())
                .build();
    }

    /**
     * The symmetric 3x3 conic matrix, so that [x y 1] M [x y 1]^T is the implicit value.
     */
    @Value.Derived
    default RealMatrix getMatrix() {
        return MatrixUtils.createRealMatrix(new double[][]{
                {getAA(), getBB() / 2, getDD() / 2},
                {getBB() / 2, getCC(), getEE() / 2},
                {getDD() / 2, getEE() / 2, getFF()}});
    }

    @Value.Derived
    default double getArea() {
        return Math.PI * getA() * getB();
    }

    default double evalImplicit(final Point2D p) {
        final double x = p.getX();
        final double y = p.getY();
        return getAA() * x * x + getBB() * x * y + getCC() * y * y + getDD() * x + getEE() * y + getFF();
    }

    default boolean isInside(final Point2D p) {
        return evalImplicit(p) <= 0;
    }

    default boolean isOutside(final Point2D p) {
        return !isInside(p);
    }

    /**
     * The point in this ellipse's own frame (centred, a axis on x).
     */
    default Point2D getPrimePoint(final Point2D p) {
        return p.applyTranslationThenRotation(getTransformationPrimedCoordinates());
    }

    /**
     * Back from this ellipse's own frame to the original coordinates.
     */
    default Point2D getEllipsePoint(final Point2D primePoint) {
        return primePoint.applyRotationThenTranslation(getTransformationOriginalCoordinates());
    }

    /**
     * The parametric angle t of a point given in this ellipse's own frame, the point on the
     * ellipse at t being (a cos t, b sin t) there.
     */
    default Angle getParametricAngle(final Point2D primePoint) {
        return Angle.ofRadians((float) Math.atan2(primePoint.getY() / getB(), primePoint.getX() / getA()));
    }

    /**
     * numVertices points on the ellipse at equal parametric angle steps, counter-clockwise from
     * the end of the a axis.
     */
    default List<Point2D> getPolygonApproximation(final int numVertices) {
        final List<Point2D> out = new ArrayList<>(numVertices);
        for (int i = 0; i < numVertices; i++) {
            final double t = 2 * Math.PI * i / numVertices;
            out.add(getEllipsePoint(Point2D.of(getA() * Math.cos(t), getB() * Math.sin(t))));
        }
        return out;
    }

    default EllipseImplicit applyScale(final double factor) {
        return ofParametric(getA() * factor, getB() * factor, getCenter(), getRotation());
    }

    default EllipseImplicit applyTranslationThenRotation(final AffineTransformation transformation) {
        return ofParametric(getA(), getB(), getCenter().applyTranslationThenRotation(transformation),
                Angle.apply(getRotation(), transformation.getRotation(), Float::sum));
    }

    default EllipseImplicit applyRotationThenTranslation(final AffineTransformation transformation) {
        return ofParametric(getA(), getB(), getCenter().applyRotationThenTranslation(transformation),
                Angle.apply(getRotation(), transformation.getRotation(), Float::sum));
    }

    /**
     * Whether the two ellipses share any area.
     */
    default boolean isOverlapWithOther(final EllipseImplicit other) {
        if (isInside(other.getCenter()) || other.isInside(getCenter())) {
            return true;
        }
        return EllipseComparisonAnalytic.ofAnalytic(this, other).getOverlapArea() > 0;
    }
}
