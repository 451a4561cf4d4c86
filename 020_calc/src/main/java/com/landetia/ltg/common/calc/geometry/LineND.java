package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point;

import org.immutables.value.Value;

/**
 * A line segment in n-dimensional space
 */
@Value.Immutable
public interface LineND {

  public static LineND of(Point startPoint, Point endPoint) {
    return ImmutableLineND.builder().point1(startPoint).point2(endPoint).build();
  }

  Point getPoint1();

  Point getPoint2();

  /**
   * A vector from point 1 to point 2
   */
  @Value.Lazy
  default Point getVector() {
    // Points from point1 to point2, so getParametricPoint(0) is point1 and getParametricPoint(1)
    // is point2.
    return getPoint2().subtract(getPoint1());
  }

  @Value.Lazy
  default double getLength() {
    return getVector().getMagnitude();
  }

  @Value.Lazy
  default Point getMidpoint() {
    return getParametricPoint(0.5);
  }

  /**
   * @param theta distance between point 1 and point 2, 0 &le; &theta; &le; 1
   * @return a point along the line segment between point 1 and point 2, determined by the
   * parameter &theta;
   */
  default Point getParametricPoint(double theta) {
    // theta is not checked against the documented 0 to 1 range.
    return getPoint1().add(getVector().scale(theta));
  }

  @Value.Check
  default void ensureSameDimension() {
    // Runs on build, so points with mismatched dimensions never reach a built instance.
    if (getPoint1().getNumDimensions() != getPoint2().getNumDimensions()) {
      throw new IllegalArgumentException("Points must have same number of dimensions");
    }
  }
}
