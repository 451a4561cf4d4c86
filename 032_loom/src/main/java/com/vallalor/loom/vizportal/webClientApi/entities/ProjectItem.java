/*
 * Jackson binding for one project entry, carrying its name and id plus two optional fields;
 * members not declared here are ignored during parsing.
 */
package com.vallalor.loom.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * data binding for a project item
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectItem {
  @JsonProperty("name")
  private String name;
  @JsonProperty("id")
  private String id;

  /**
   * Boxed so that a missing topLevelProject stays null and can be told apart from false; required
   * = false marks it optional.
   */
  @JsonProperty(value = "topLevelProject", required = false)
  private Boolean topLevelProject;

  /**
   * Boxed for the same reason: an absent count reads as null, not 0.
   */
  @JsonProperty(value = "childProjectCount", required = false)
  private Integer childProjectCount;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Boolean getTopLevelProject() {
    return topLevelProject;
  }

  public void setTopLevelProject(Boolean topLevelProject) {
    this.topLevelProject = topLevelProject;
  }

  public Integer getChildProjectCount() {
    return childProjectCount;
  }

  public void setChildProjectCount(Integer childProjectCount) {
    this.childProjectCount = childProjectCount;
  }
}
