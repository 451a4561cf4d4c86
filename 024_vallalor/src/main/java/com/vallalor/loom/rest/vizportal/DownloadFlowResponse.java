/*
 * Immutable JSON result of a flow download, serialized through Jackson's field annotations; the
 * constructor derives success from the other two inputs, so callers cannot set it on its own.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public class DownloadFlowResponse {
  @Nonnull @JsonProperty private final String flowId;

  @JsonProperty private final String filePath;

  @JsonProperty private final boolean success;

  @JsonProperty private final boolean canAccess;

  public DownloadFlowResponse(@Nonnull String flowId, String filePath, boolean canAccess) {
    this.flowId = flowId;
    this.filePath = filePath;
    // Success needs both a path and access: a null filePath with canAccess true, or any path with
    // canAccess false, yields false.
    this.success = filePath != null && canAccess;
    this.canAccess = canAccess;
  }

  @Nonnull
  public String getFlowId() {
    return flowId;
  }

  public String getFilePath() {
    return filePath;
  }

  public boolean getSuccess() {
    return success;
  }

  public boolean getCanAccess() {
    return canAccess;
  }
}
