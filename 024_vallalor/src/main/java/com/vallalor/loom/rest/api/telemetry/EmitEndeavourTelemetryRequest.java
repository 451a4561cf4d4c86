/*
 * JSON request body naming a table and an optional list of column details as its telemetry
 * payload.
 */
package com.vallalor.loom.rest.api.telemetry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.common.telemetry.ColumnDetail;

import java.util.List;

import javax.annotation.Nullable;

public class EmitEndeavourTelemetryRequest {
  @JsonProperty("tableName")
  public String tableName;

  @JsonProperty("payload")
  @Nullable
  public List<ColumnDetail> payload;
}
