/*
 * Jackson binding for a projects response, reading its "result" member into a ProjectsResult and
 * ignoring every other member of the JSON object.
 */
package com.vallalor.loom.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * data binding for a projects response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectsResponse  {

  @JsonProperty("result")
  private ProjectsResult projectsResult;

  public ProjectsResult getProjectsResult() { return projectsResult; }
  public void setProjectsResult(ProjectsResult value) { projectsResult = value; }

}
