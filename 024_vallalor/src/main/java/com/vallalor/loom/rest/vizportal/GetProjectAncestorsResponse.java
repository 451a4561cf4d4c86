/*
 * Immutable JSON wrapper for a project's ancestors; the list keeps whatever order the caller
 * supplied, since the constructor stores it as is.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo;

import java.util.List;

import javax.annotation.Nonnull;

public class GetProjectAncestorsResponse {
  @Nonnull @JsonProperty private final List<ProjectInfo> ancestors;

  public GetProjectAncestorsResponse(List<ProjectInfo> ancestors) {
    this.ancestors = ancestors;
  }

  @Nonnull
  public List<ProjectInfo> getAncestors() {
    return ancestors;
  }
}
