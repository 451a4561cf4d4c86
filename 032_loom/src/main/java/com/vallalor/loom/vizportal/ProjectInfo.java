/*
 * Holds a project's name, id and parent id as an immutable object whose annotated fields Jackson
 * serializes, with equality decided by value.
 */
package com.vallalor.loom.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Basic information about a project in Tableau
 */
public class ProjectInfo {

  @Getter
  @JsonProperty
  private final String name;
  @Getter
  @JsonProperty
  private final String parentProjectLuid;
  @Getter
  @JsonProperty
  private final String projectLuid;

  /**
   * Parameter order is name, project id, parent id, unlike the field order; swapping the two id
   * strings still compiles.
   */
  public ProjectInfo(String name, String projectLuid, String parentProjectLuid) {
    this.name = name;
    this.parentProjectLuid = parentProjectLuid;
    this.projectLuid = projectLuid;
  }

  /**
   * Hashes the same three fields that equals compares, so equal instances share a hash code; null
   * fields are accepted.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(name).append(projectLuid).append(parentProjectLuid)
      .toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
        return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    ProjectInfo rhs = (ProjectInfo) obj;
    return new EqualsBuilder().append(this.name, rhs.name).append(this.projectLuid, rhs.projectLuid)
                              .append(this.parentProjectLuid, rhs.parentProjectLuid)
                              .isEquals();
  }

}
