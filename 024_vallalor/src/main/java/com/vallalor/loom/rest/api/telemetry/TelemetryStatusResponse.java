/*
 * JSON response reporting whether telemetry is enabled; the Boolean field may be null.
 */
package com.vallalor.loom.rest.api.telemetry;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TelemetryStatusResponse {
  @JsonProperty("enabled")
  public Boolean enabled;
}
