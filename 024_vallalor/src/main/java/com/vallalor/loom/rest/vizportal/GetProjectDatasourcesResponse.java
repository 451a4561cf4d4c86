/*
 * Immutable pair of maps, projects and data sources, each keyed by a string, which Jackson
 * serializes and can rebuild from JSON.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.vizportal.DatasourceInfo;
import com.vallalor.loom.vizportal.ProjectInfo;

import java.util.Map;

/**
 * ProjectInfo here is the com.vallalor.loom.vizportal type, not the webClientApi ProjectInfo used
 * by the other project responses.
 */
public class GetProjectDatasourcesResponse {
  @JsonProperty
  private final Map<String, ProjectInfo> projects;

  @JsonProperty
  private final Map<String, DatasourceInfo> datasources;

  /**
   * The annotated constructor parameters let Jackson deserialize this class by property name, not
   * only serialize it; a property missing from the JSON leaves that map null.
   */
  public GetProjectDatasourcesResponse(@JsonProperty("projects") final Map<String, ProjectInfo> projects,
                                       @JsonProperty("datasources") final Map<String, DatasourceInfo> datasources) {
    this.projects = projects;
    this.datasources = datasources;
  }

  public Map<String, ProjectInfo> getProjects() {
    return projects;
  }

  public Map<String, DatasourceInfo> getDatasources() {
    return datasources;
  }
}
