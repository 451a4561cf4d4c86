/*
 * Immutable JSON wrapper exposing one combined project-and-flow description under the
 * projectAndFlowInfo property; the constructor stores the object it is given.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.vizportal.ProjectAndFlowInfo;

import javax.annotation.Nonnull;

public class GetProjectFlowsResponse {
  @Nonnull @JsonProperty private final ProjectAndFlowInfo projectAndFlowInfo;

  public GetProjectFlowsResponse(@Nonnull ProjectAndFlowInfo projectAndFlowInfo) {
    this.projectAndFlowInfo = projectAndFlowInfo;
  }

  @Nonnull
  public ProjectAndFlowInfo getProjectAndFlowInfo() {
    return projectAndFlowInfo;
  }
}
