/*
 * Describes a transform that assigns a semantic role to a named column; Jackson builds it through
 * the creator constructor from the columnName and semanticRole keys, and deserializes the role
 * value as a SemanticRole object.
 */
package com.vallalor.loom.doc.fileformat.v2019_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

public class ChangeSemanticRole extends TransformNode {

  @JsonProperty("columnName")
  private String columnName;

  @JsonProperty("semanticRole")
  private SemanticRole semanticRole;

  @JsonCreator
  public ChangeSemanticRole(@JsonProperty("columnName") String columnName,
      @JsonProperty("semanticRole") SemanticRole semanticRole) {
    this.columnName = columnName;
    this.semanticRole = semanticRole;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public SemanticRole getSemanticRole() {
    return semanticRole;
  }

  /**
   * Replaces the whole role object, not only its name.
   */
  public void setSemanticRoleName(SemanticRole semanticRole) {
    this.semanticRole = semanticRole;
  }
}
