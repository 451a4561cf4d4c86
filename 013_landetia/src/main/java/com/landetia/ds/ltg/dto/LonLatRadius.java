/*
 * Describes a circle by WGS84 centre and radius in metres, with bean-validation bounds on each
 * field; unlike the bounding box, isSet and isValid agree here and both need all three values
 * present.
 */
package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.landetia.ds.ltg.util.JsonUtils;
import com.landetia.ds.ltg.validator.LonLatRadiusConstraint;

import io.swagger.v3.oas.annotations.Parameter;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data // NOSONAR
@Builder
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
@LonLatRadiusConstraint
public class LonLatRadius {
  @Parameter(name = "longitude", description = "Center longitude in WGS84<br>Measured in decimal degrees between -180° and 180°", required = true, example = "-94.2")
  @DecimalMin("-180.0")
  @DecimalMax("180.0")
  Double longitude;

  @Parameter(name = "latitude", description = "Center latitude in WGS84<br>Measured in decimal degrees between -80° and 80°", required = true, example = "34.6")
  @DecimalMin("-80.0")
  @DecimalMax("80.0")
  Double latitude;

  @Parameter(name = "radius", description = "Radius<br>Measured in meters with a maximum of 500,000m", required = true, example = "10000")
  @DecimalMin(value = "0.0", inclusive = false)
  @DecimalMax("500000.0")
  Double radius;

  @JsonIgnore
  public boolean isSet() {
    return longitude != null && latitude != null && radius != null;
  }

  @JsonIgnore
  public boolean isValid() {
    // Only presence is checked here; range limits such as a positive radius up to 500,000 m live
    // in the field annotations, not in this method.
    return isSet();
  }

  public static boolean isValid(LonLatRadius latlonRadius) {
    // Null-tolerant form: a missing circle is simply invalid rather than an error.
    return latlonRadius != null && latlonRadius.isValid();
  }

  @Override
  public String toString() {
    return JsonUtils.toJson(this);
  }
}
