/*
 * JSON request body carrying an event type and its payload as plain strings.
 */
package com.vallalor.loom.rest.api.telemetry;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EmitTelemetryRequest {
  @JsonProperty("eventType")
  public String eventType;

  @JsonProperty("payload")
  public String payload;
}
