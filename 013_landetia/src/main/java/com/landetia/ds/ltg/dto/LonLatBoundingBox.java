/*
 * Holds a WGS84 longitude/latitude box and turns it into JTS geometry or WKT. isValid gates every
 * conversion, and an invalid box yields null geometry. When left is greater than right the box
 * wraps across the 180° meridian, so asGeometry splits it into two boxes meeting at ±180 and joins
 * their polygons, while asPolygon handles only the unwrapped case.
 */
package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.landetia.ds.ltg.util.GeometryUtils;
import com.landetia.ds.ltg.util.JsonUtils;
import com.landetia.ds.ltg.validator.LonLatBoundingBoxConstraint;

import io.swagger.v3.oas.annotations.Parameter;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

@Data // NOSONAR
@Builder
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
@LonLatBoundingBoxConstraint
public class LonLatBoundingBox {
  @Parameter(description = "Longitude at the left of the bounding box in WGS84<br>Measured in decimal degrees between -180° and 180° excluded", required = true, example = "11.7")
  @DecimalMin("-180.0")
  @DecimalMax(value = "180.0", inclusive = false)
  Double left;

  @Parameter(description = "Latitude at the bottom of the bounding box in WGS84<br>Measured in decimal degrees between -90° and 90° excluded", required = true, example = "-4.5")
  @DecimalMin("-90.0")
  @DecimalMax(value = "90.0", inclusive = false)
  Double bottom;

  @Parameter(description = "Longitude at the right of the bounding box in WGS84<br>Measured in decimal degrees between -180° excluded and 180°", required = true, example = "12.2")
  @DecimalMin(value = "-180.0", inclusive = false)
  @DecimalMax("180.0")
  Double right;

  @Parameter(description = "Latitude at the top of the bounding box in WGS84<br>Measured in decimal degrees between -90° excluded and 90°", required = true, example = "-4.0")
  @DecimalMin(value = "-90.0", inclusive = false)
  @DecimalMax("90.0")
  Double top;

  /**
   * True when at least one edge is present, so a partly filled box counts as set yet still fails
   * isValid.
   */
  @JsonIgnore
  public boolean isSet() {
    return bottom != null || left != null || top != null || right != null;
  }

  @JsonIgnore
  public boolean isValid() {
    // Latitudes must be strictly ordered, but longitudes need only differ, because left greater
    // than right is the meridian-crossing case rather than an error.
    return bottom != null &&
        left != null &&
        top != null &&
        right != null &&
        top > bottom &&
        !left.equals(right);
  }

  public boolean contains(LonLatBoundingBox other) {
    // Compares the full geometries, so wrapped boxes are checked as multi-polygons; false when
    // either box is invalid or other is null.
    return isValid() && other != null && other.isValid() && asGeometry().contains(other.asGeometry());
  }

  public Polygon asPolygon() {
    // A wrapped box cannot be one rectangle, so this returns null for it; asGeometry builds it
    // from two halves instead.
    if (!isValid() || left > right) {
      return null;
    }

    return GeometryUtils.polygon(new Coordinate[]{
        new Coordinate(left, bottom),
        new Coordinate(left, top),
        new Coordinate(right, top),
        new Coordinate(right, bottom),
        new Coordinate(left, bottom),
    });
  }

  /**
   * @return a JTS geometry which can be a polygon or a multi-polygon in case
   *         the bbox crosses the 180° meridian
   */
  public Geometry asGeometry() {
    if (!isValid()) {
      return null;
    } else if (left > right) { // crossing meridian..., split into 2 polygons
      // Example: left 170, right -170 gives an eastern half 170..180 and a western half
      // -180..-170, each with left not greater than right, so asPolygon accepts both.
      LonLatBoundingBox bboxLeft = LonLatBoundingBox
          .builder()
          .left(left)
          .bottom(bottom)
          .right(180d)
          .top(top)
          .build();
      LonLatBoundingBox bboxRight = LonLatBoundingBox
          .builder()
          .left(-180d)
          .bottom(bottom)
          .right(right)
          .top(top)
          .build();
      return GeometryUtils.multiPolygon(new Geometry[]{bboxLeft.asPolygon(), bboxRight.asPolygon()});
    } else {
      return asPolygon();
    }
  }

  public String asWkt() {
    return GeometryUtils.asWkt(asGeometry());
  }

  public static boolean isValid(LonLatBoundingBox bbox) {
    return bbox != null && bbox.isValid();
  }

  @Override
  public String toString() {
    return JsonUtils.toJson(this);
  }
}
