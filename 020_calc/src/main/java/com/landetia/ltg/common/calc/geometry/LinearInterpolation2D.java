package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;

import org.immutables.value.Value;

/** Linear interpolation between two points in 2 dimensions */
@Value.Immutable
public interface LinearInterpolation2D {

  static LinearInterpolation2D of(Point2D pt1, Point2D pt2) {
    return ImmutableLinearInterpolation2D.builder().point1(pt1).point2(pt2).build();
  }

  Point2D getPoint1();

  Point2D getPoint2();

  /**
   * Absolute tolerance in coordinate units, not relative to the magnitudes. A dx of 5e-11 counts
   * as vertical.
   */
  double EPS = 1E-10;

  default double getDx() {
    return getPoint2().getX() - getPoint1().getX();
  }

  default double getDy() {
    return getPoint2().getY() - getPoint1().getY();
  }

  default boolean isVertical() {
    return Math.abs(getDx()) < EPS;
  }

  default boolean isHorizontal() {
    return Math.abs(getDy()) < EPS;
  }

  default double getSlope() {
    // Unguarded: a zero dx gives an infinite or NaN slope, so callers test isVertical first.
    return getDy() / getDx();
  }

  /**
   * @param y some Y value to interpolate on
   * @return interpolated X value, or {@link Double#NaN} if the two points in the interpolation have
   * the same Y value
   */
  default double getX(double y) {
    // Horizontal is tested first, so two (near) identical points yield NaN rather than point1's X.
    if (isHorizontal()) {
      return Double.NaN;
    } else if (isVertical()) {
      return getPoint1().getX();
    } else {
      // Example: for (0,0)–(2,4), slope is 2 and getX(3) = 0.5 * 3 + 0 = 1.5.
      return 1.00 / getSlope() * (y - getPoint1().getY()) + getPoint1().getX();
    }
  }

  /**
   * @param x some X value to interpolate on
   * @return interpolated Y value, or {@link Double#NaN} if the two points in the interpolation have
   * the same X value
   */
  default double getY(double x) {
    // Two (near) identical points return point1's Y here.
    if (isHorizontal()) {
      return getPoint1().getY();
    } else if (isVertical()) {
      return Double.NaN;
    } else {
      return getSlope() * (x - getPoint1().getX()) + getPoint1().getY();
    }
  }

  /**
   * @param p percentage between pt1 and pt2
   * @return a point along the interpolation segment at p percent distance from pt 1
   */
  default double getFractionX(double p) {
    // p is not clamped. 0 gives point1's X, 1 gives point2's X, and 0.5 gives the midpoint.
    return getPoint1().getX() + getDx() * p;
  }

  /**
   * @param p percentage between pt1 and pt2
   * @return a point along the interpolation segment at p percent distance from pt 1
   */
  default double getFractionY(double p) {
    return getPoint1().getY() + getDy() * p;
  }
}
