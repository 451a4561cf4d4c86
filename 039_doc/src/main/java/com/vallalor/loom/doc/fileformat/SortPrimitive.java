package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonProperty;

// SortPrimitive is the minimal representation of a sortItem
// primitives include the column in question and a boolean
// indicating sort direction
public class SortPrimitive {

  @JsonProperty("sortExpression")
  private String sortExpression;

  @JsonProperty("ascending")
  private boolean ascending;

  /**
   * ascending set to false sorts descending.
   */
  public SortPrimitive(String sortExpression, boolean ascending) {
    this.sortExpression = sortExpression;
    this.ascending = ascending;
  }

  /**
   * Lets JSON be read into an empty instance. When the field is absent, ascending stays false,
   * meaning descending.
   */
  public SortPrimitive() {}

  public SortPrimitive setSortExpression(String sortExpression) {
    this.sortExpression = sortExpression;
    return this;
  }

  public SortPrimitive setAscending(boolean ascending) {
    this.ascending = ascending;
    return this;
  }

  public String getSortExpression() {
    return sortExpression;
  }

  public boolean isAscending() {
    return ascending;
  }
}
