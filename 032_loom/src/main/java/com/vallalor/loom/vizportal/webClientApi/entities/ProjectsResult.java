package com.vallalor.loom.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * data binding for the result of a projects query: one page of projects and the total count
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectsResult {
  @JsonProperty("projects")
  private List<ProjectItem> projects;
  @JsonProperty("totalCount")
  private Integer totalCount;

  public List<ProjectItem> getProjects() { return projects; }
  public void setProjects(List<ProjectItem> value) { projects = value; }

  public Integer getTotalCount() { return totalCount; }
  public void setTotalCount(Integer value) { totalCount = value; }
}
