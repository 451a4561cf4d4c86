/*
 * Holds a column name and a SemanticRole for a transform node. Jackson can build it only through
 * the two-argument annotated constructor, since there is no no-arg constructor, and a missing key
 * arrives as null. The role is replaced through setSemanticRoleName, and equals and hashCode are
 * not overridden here but inherited.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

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

  public void setSemanticRoleName(SemanticRole semanticRole) {
    this.semanticRole = semanticRole;
  }
}
