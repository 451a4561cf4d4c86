package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;

import java.util.ArrayList;

import org.immutables.value.Value;

@Value.Immutable
public interface Monotonic2dCurve {

  /** @return point on the curve, monotonically increasing in X and non-decreasing in Y */
  ArrayList<Point2D> getPoints();

  @Value.Check
  default void ensureNonEmpty() {
    if (getPoints().isEmpty()) {
      throw new IllegalArgumentException("Points list must be non-empty");
    }
  }

  @Value.Derived
  default OrderedRealArray getXArray() {
    double[] x = new double[getPoints().size()];
    int i = 0;
    for (Point2D coordinate2D : getPoints()) {
      x[i++] = coordinate2D.getX();
    }
    // The rounding fix lifts values up to EPS below their predecessor. A larger drop fails the
    // ordering check with IllegalArgumentException.
    return OrderedRealArray.of(x, true);
  }

  @Value.Derived
  default OrderedRealArray getYArray() {
    double[] y = new double[getPoints().size()];
    int i = 0;
    for (Point2D coordinate2D : getPoints()) {
      y[i++] = coordinate2D.getY();
    }
    return OrderedRealArray.of(y, true);
  }

  /**
   * @param indexHi - index into the array such that the Y coordinate at that index is greater than
   *     the value
   * @return a {@link LinearInterpolation2D} between Y(i_hi) and Y(i_hi - 1).
   */
  default LinearInterpolation2D getLinearInterpolation(int indexHi) {
    // Requires 1 <= indexHi < size. getX and getY filter out 0 and size before calling.
    Point2D c1 = getPoints().get(indexHi - 1);
    Point2D c2 = getPoints().get(indexHi);
    return LinearInterpolation2D.of(c1, c2);
  }

  /**
   * @param yValue some Y value to interpolate on
   * @return the monotonically increasing X value which interpolates to the given Y value. If
   *     multiple X values satisfy the interpolation, then the least value is returned.
   */
  default double getX(double yValue) {
    // The insertion index equals size when yValue is above every Y, so clamp to the last X. It is
    // 0 when yValue is at or below the first Y, so clamp to the first X.
    int indexHi = getYArray().applyAsInt(yValue);
    while (indexHi > 0 && getYArray().get(indexHi - 1) == yValue) {
      indexHi--;
    }
    if (indexHi == getPoints().size()) {
      return getXArray().get(getPoints().size() - 1);
    } else if (indexHi == 0) {
      return getXArray().get(0);
    } else {
      LinearInterpolation2D li = getLinearInterpolation(indexHi);
      // On a flat segment both points share a Y within EPS, and li.getX would return NaN, so take
      // the lower-X endpoint.
      if (li.isHorizontal()) {
        return li.getPoint1().getX();
      } else {
        return li.getX(yValue);
      }
    }
  }

  /**
   * @param xValue some X value to interpolate on
   * @return the non-decreasing Y value corresponding to the given X value. If multiple Y values
   *     satisfy the interpolation, then the greatest value is returned.
   */
  default double getY(double xValue) {
    // Example: for points (0,0), (1,10), (2,20), getY(1.5) gets index 2 and interpolates
    // (1,10)–(2,20) to 15.
    int indexHi = getXArray().applyAsInt(xValue);
    if (indexHi == getPoints().size()) {
      return getYArray().get(getPoints().size() - 1);
    } else if (indexHi == 0) {
      return getYArray().get(0);
    } else {
      LinearInterpolation2D li = getLinearInterpolation(indexHi);
      // On a vertical segment li.getY would return NaN, so take point1's Y.
      if (li.isVertical()) {
        return li.getPoint1().getY();
      } else {
        return li.getY(xValue);
      }
    }
  }
}
