package com.landetia.ltg.common.calc.geometry.point;

import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

import org.hipparchus.linear.ArrayRealVector;
import org.hipparchus.linear.RealVector;

/**
 * N-dimensional point.
 */
public interface Point {
    /**
     * Number of dimension of the point.
     *
     * @return the number of dimensions.
     */
    int getNumDimensions();

    /**
     * Extracts a single coordinate.
     *
     * @param dimensionIndex the index from which the coordinate is fetched
     * @return the coordinate at the given index
     */
    double getCoordinate(int dimensionIndex);

    /**
     * Returns the raw coordinate array.
     *
     * @return array of coordinates—length of {@link #getNumDimensions()}
     */
    double[] getCoordinateArray();

    /**
     * Number of entries that are NOT zero/absent.
     *
     * Subclasses can redefine this.
     *
     * @return [0, {@link #getNumDimensions()}]
     */
    default int getNumberNonzeroEntries() {
        // Dense default: every coordinate is counted, including ones equal to zero, so the result
        // always equals getNumDimensions().
        return getNumDimensions();
    }

    /**
     * Performs an add operation to a mutable point instance.
     *
     * Subclasses can redefine this to be more efficient.
     *
     * @param mutablePoint the running accumulator
     */
    default void addToMutable(MutablePoint mutablePoint) {
        // All dimensions are visited, zeros included, so the accumulator must accept every index
        // from 0 to length - 1.
        double[] thisArray = getCoordinateArray();
        for (int i = 0; i < thisArray.length; i++) {
            mutablePoint.accumulate(i, thisArray[i]);
        }
    }

    /**
     * Dot product with another point.
     *
     * @param other the other vector
     * @return the dot product: this * other
     *
     * Subclasses can redefine this to be more efficient.
     */
    default double dot(Point other) {
        // The check comes first so that a longer or shorter operand fails with
        // IllegalArgumentException. Without it, the loop could run past the end of one array or
        // silently drop the extra coordinates of the other.
        verifySameNumDimensions(other);
        double out = 0;
        int numDimensions = getNumDimensions();
        // Both arrays are fetched once before the loop; implementations such as Point2D build a
        // new array on every call.
        double[] x1 = getCoordinateArray();
        double[] x2 = other.getCoordinateArray();
        for (int i = 0; i < numDimensions; i++) {
            out += x1[i] * x2[i];
        }
        return out;
    }

    /**
     * Add with another point.
     *
     * Subclasses can redefine this to be more efficient.
     *
     * @param other the other vector
     * @return the sum: this + other
     */
    default Point add(Point other) {
        verifySameNumDimensions(other);
        double[] out = new double[getNumDimensions()];
        double[] x1 = getCoordinateArray();
        double[] x2 = other.getCoordinateArray();
        for (int i = 0; i < out.length; i++) {
            out[i] = x1[i] + x2[i];
        }
        // The result is always a DensePoint, whatever the types of the two operands.
        return DensePoint.of(out);
    }

    /**
     * Subtract another point.
     *
     * @param other the other vector
     * @return the difference: this - other
     *
     * Subclasses can redefine this to be more efficient.
     */
    default Point subtract(Point other) {
        verifySameNumDimensions(other);
        int numDimensions = getNumDimensions();
        double[] x1 = getCoordinateArray();
        double[] x2 = other.getCoordinateArray();
        double[] out = new double[numDimensions];
        for (int i = 0; i < numDimensions; i++) {
            out[i] = x1[i] - x2[i];
        }
        return DensePoint.of(out);
    }

    /**
     * Scaling the point.
     *
     * @param scale the scaling factor
     * @return the scaled point: scale * this
     *
     * Subclasses can redefine this to be more efficient.
     */
    default Point scale(final double scale) {
        double[] out = new double[getNumDimensions()];
        double[] x = getCoordinateArray();
        for (int i = 0; i < out.length; i++) {
            out[i] = x[i] * scale;
        }
        return DensePoint.of(out);
    }

    /**
     * Sum of all coordinates of the point.
     *
     * @return 1 dot this.
     */
    default double sum() {
        // Example: (1, 2, 3) dotted with (1, 1, 1) gives 6. Sparse points override dot, so there
        // only the nonzero entries are visited.
        return dot(DensePoint.ofOnes(getNumDimensions()));
    }

    /**
     * Magnitude of the vector.
     *
     * @return the squared magnitude
     */
    default double getMagnitudeSquared() {
        // Example: (3, 4) gives 25.
        return dot(this);
    }

    /**
     * Returns the magnitude.
     *
     * @return the magnitude
     */
    default double getMagnitude() {
        // Example: (3, 4) gives 5.
        return Math.sqrt(getMagnitudeSquared());
    }

    /**
     * Create a new vector with a scalar operation applied to each dimension.
     *
     * @param operator Double unary operator
     * @return new "Point"
     */
    default Point applyScalarOperation(DoubleUnaryOperator operator) {
        double[] x = getCoordinateArray();
        double[] out = new double[getNumDimensions()];
        for (int i = 0; i < out.length; i++) {
            out[i] = operator.applyAsDouble(x[i]);
        }
        return DensePoint.of(out);
    }

    /**
     * Checks index.
     * @param i the dimension index that must lie in [0, {@link #getNumDimensions()})
     */
    default void checkIndex(int i) {
        // Valid range is [0, n): for n = 3, indices 0, 1 and 2 pass and 3 throws.
        if (i < 0 || i >=getNumDimensions()) {
            throw new IllegalArgumentException("Index " + i + " is out of bounds");
        }
    }

    /**
     * Verifies that the other point has the same number of dimensions.
     *
     * @param other point to check against
     */
    default void verifySameNumDimensions(Point other) {
        if (getNumDimensions() != other.getNumDimensions()) {
            throw new IllegalArgumentException("Point dimension counts disagree");
        }
    }

    /**
     * For printing.
     *
     * @return a formatted string representing this point
     */
    default String toPrintString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        double[] x = getCoordinateArray();
        for (double xi : x) {
            // Each coordinate gets four decimals and a trailing space, so 1.5 prints as "1.5000 "
            // and the text ends with " ]". The decimal separator follows the default locale.
            sb.append(String.format("%2.4f ", xi));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Converts to Hipparchus vector for easier matrix math.
     *
     * @return real vector format.
     */
    default RealVector toRealVector() {
        // Passing false makes the vector wrap the returned array without copying it, so writes
        // through the vector land in that array.
        return new ArrayRealVector(getCoordinateArray(), false);
    }

    /**
     * Performs a vector – vector operation.
     *
     * @param v1       first vector
     * @param v2       second vector
     * @param operator function that takes two doubles and fetches one
     * @return new Point
     */
    static Point applyVectorOperation(Point v1, Point v2, DoubleBinaryOperator operator) {
        // The dimension check runs before any array access, so the loop can index both arrays up
        // to out.length.
        v1.verifySameNumDimensions(v2);
        double[] out = new double[v1.getNumDimensions()];
        double[] v1Array = v1.getCoordinateArray();
        double[] v2Array = v2.getCoordinateArray();
        for (int i = 0; i < out.length; i++) {
            out[i] = operator.applyAsDouble(v1Array[i], v2Array[i]);
        }
        return DensePoint.of(out);
    }

    /**
     * Computes the euclidean distance between two points.
     *
     * @param c1 first point
     * @param c2 second point
     * @return the distance
     */
    static double distance(Point c1, Point c2) {
        // Builds an intermediate difference point. Example: (0, 0) to (3, 4) gives 5.
        return c1.subtract(c2).getMagnitude();
    }
}
