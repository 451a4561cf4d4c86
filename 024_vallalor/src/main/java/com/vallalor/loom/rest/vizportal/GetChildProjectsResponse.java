/*
 * Immutable JSON wrapper carrying a list of child projects; the list is stored and returned as
 * given, and Jackson serializes the annotated field.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo;

import java.util.List;

import javax.annotation.Nonnull;

public class GetChildProjectsResponse {
  @Nonnull @JsonProperty private final List<ProjectInfo> projects;

  public GetChildProjectsResponse(List<ProjectInfo> projects) {
    this.projects = projects;
  }

  @Nonnull
  public List<ProjectInfo> getProjects() {
    return projects;
  }
}
