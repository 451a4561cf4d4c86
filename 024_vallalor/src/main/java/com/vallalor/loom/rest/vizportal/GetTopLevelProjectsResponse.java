/*
 * Immutable JSON wrapper around the list of top-level projects; the list is stored by reference
 * and returned unchanged.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo;

import java.util.List;

import javax.annotation.Nonnull;

public class GetTopLevelProjectsResponse {
  @Nonnull @JsonProperty private final List<ProjectInfo> projects;

  public GetTopLevelProjectsResponse(List<ProjectInfo> projects) {
    this.projects = projects;
  }

  @Nonnull
  public List<ProjectInfo> getProjects() {
    return projects;
  }
}
