package com.landetia.ltg.common.calc.geometry.point;

import com.landetia.ltg.common.calc.geometry.AffineTransformation;
import com.landetia.ltg.common.dto.units.Angle;

import org.immutables.value.Value;

/**
 * Represents a point in a 2D domain.
 */
public interface Point2D extends Point {
    /**
     * 2D origin.
     */
    Point2D ORIGIN = Point2D.of(0.0, 0.0);

    /**
     * Constructs a new 2D point with x and y values.
     *
     * @param x the x value
     * @param y the y value
     *
     * @return the new point
     */
    static Point2D of(double x, double y) {
        // Builds the Immutables-generated DefaultPoint2D; ORIGIN above is created through this
        // same path.
        return ImmutableDefaultPoint2D.builder().x(x).y(y).build();
    }

    /**
     * X value
     */
    double getX();

    /**
     * Y value
     */
    double getY();

    /**
     * Coordinates as array
     */
    @Override
    default double[] getCoordinateArray() {
        // Returns a new array on every call, so changing it never affects the point.
        return new double[] {getX(), getY()};
    }

    @Override
    default int getNumDimensions() {
        return 2;
    }

    @Override
    default double getCoordinate(int dimensionIndex) {
        switch (dimensionIndex) {
        case 0:
            return getX();
        case 1:
            return getY();
        default:
            throw new IllegalArgumentException("Index must be 0 or 1");
        }
    }

    /**
     * Figure out what angle a vector pointing at this point is at. This is
     * equivalent to {@link Math#atan2(double, double)}.
     * <p>
     * <b>WARNING:</b> Remember that the value you'll get here is in range
     * [-pi,pi].
     *
     * @return the angle of a vector pointing at this point.
     */
    default Angle getAngle() {
        // atan2 takes y first. Example: (0, 1) gives pi/2 and (-1, 0) gives pi. The result is
        // narrowed to float before wrapping, so only float precision is kept.
        return Angle.ofRadians((float) Math.atan2(getY(), getX()));
    }

    /**
     * Subtracts the other point from this point.
     *
     * @param reference other point to subtract.
     *
     * @return this - reference
     */
    default Point2D subtract(Point2D reference) {
        // This overloads Point.subtract(Point) and is chosen when the argument's static type is
        // Point2D. It keeps the result a Point2D instead of a DensePoint.
        return ImmutableDefaultPoint2D.builder()
                                      .x(getX() - reference.getX())
                                      .y(getY() - reference.getY())
                                      .build();
    }

    /**
     * Adds the other vector to this point.
     *
     * @param other other point to add by.
     *
     * @return this + other
     */
    default Point2D add(Point2D other) {
        return ImmutableDefaultPoint2D.builder()
                                      .x(getX() + other.getX())
                                      .y(getY() + other.getY())
                                      .build();
    }

    /**
     * Computes the 2D euclidean distance between two points.
     *
     * @param other the other point
     *
     * @return the 2d distance
     */
    default double getDistance(Point2D other) {
        // Resolves to the Point2D overload of subtract. Example: (1, 1) to (4, 5) gives 5.
        return subtract(other).getMagnitude();
    }

    /**
     * Performs a rotation of this point.
     *
     * @param phi the rotation angle
     *
     * @return the rotated point
     */
    default Point2D rotate(Angle phi) {
        double cosPhi = phi.getCos();
        double sinPhi = phi.getSin();
        // Standard rotation matrix, counter-clockwise for positive phi. Example: (1, 0) rotated by
        // 90 degrees gives (0, 1) up to rounding.
        return of(getX() * cosPhi - getY() * sinPhi, getX() * sinPhi + getY() * cosPhi);
    }

    /**
     * Two-dimensional negative.
     *
     * @return get this point, but with every value negative.
     */
    default Point2D toNegative() {
        return of(-getX(), -getY());
    }

    @Value.Immutable
    public interface DefaultPoint2D extends Point2D {}

    /**
     * Translates, then rotates around origin.
     *
     * @param transformation specification of the affine transformation
     *
     * @return the transformed point
     */
    default Point2D applyTranslationThenRotation(AffineTransformation transformation) {
        // Order matters: because the translation is added first, the rotation also turns the
        // offset. Example: (1, 0) with translation (1, 0) and a 90-degree rotation gives (0, 2).
        return add(transformation.getTranslation()).rotate(transformation.getRotation());
    }

    /**
     * Rotates around origin, then translates.
     *
     * @param transformation specification of the affine transformation
     *
     * @return the transformed point
     */
    default Point2D applyRotationThenTranslation(AffineTransformation transformation) {
        // Rotation first leaves the offset unturned. The same example gives (1, 1).
        return rotate(transformation.getRotation()).add(transformation.getTranslation());
    }
}
