package com.landetia.ltg.common.calc.geometry.point;

import org.immutables.value.Value;

/**
 * Represents a point in a 3D domain.
 */
public interface Point3D extends Point {
    /**
     * Constructs a 3D point
     *
     * @param coordinates a list of x, y, and z coordinates.
     *
     * @return A new 3D point
     */
    static Point3D of(double... coordinates) {
        // Only the first three values are read. Fewer than three throws
        // ArrayIndexOutOfBoundsException, and any extra values are ignored.
        return ImmutableDefaultPoint3D.builder().x(coordinates[0]).y(coordinates[1]).z(coordinates[2]).build();
    }

    /**
     *
     * @return the x parameter
     */
    double getX();

    /**
     * @return the y parameter
     */
    double getY();

    /**
     * @return the z parameter
     */
    double getZ();

    @Override
    default double[] getCoordinateArray() {
        // Returns a new array on every call, so changing it never affects the point.
        return new double[] {getX(), getY(), getZ()};
    }

    @Override
    default int getNumDimensions() {
        return 3;
    }

    @Override
    default double getCoordinate(int dimensionIndex) {
        switch (dimensionIndex) {
        case 0:
            return getX();
        case 1:
            return getY();
        case 2:
            return getZ();
        default:
            throw new IllegalArgumentException("Index must be 0 or 1");
        }
    }

    /**
     * Subtracts the other point from this point.
     * @param reference other point to subtract.
     * @return this - reference
     */
    default Point3D subtract(Point3D reference) {
        // This overload keeps the result a Point3D rather than the DensePoint that
        // Point.subtract(Point) returns.
        return ImmutableDefaultPoint3D.builder()
                                      .x(getX() - reference.getX())
                                      .y(getY() - reference.getY())
                                      .z(getZ() - reference.getZ())
                                      .build();
    }

    /**
     * Computes the 3D euclidean distance between two points.
     *
     * @param other the other point
     *
     * @return the 3d distance
     */
    default double getDistance(Point3D other) {
        // Resolves to the Point3D overload of subtract. Example: (0, 0, 0) to (1, 2, 2) gives 3.
        return subtract(other).getMagnitude();
    }

    /**
     *
     * @return a 2d projection of this point.
     */
    default Point2D to2DProjection() {
        // Drops z. Example: (1, 2, 3) gives (1, 2).
        return Point2D.of(getX(), getY());
    }

    @Value.Immutable
    interface DefaultPoint3D extends Point3D {
    }
}
