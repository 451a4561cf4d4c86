/*
 * Transform node naming the columns for which a full domain analysis is requested, kept as a list
 * of string parameters under the key columnNames.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.LinkedList;
import java.util.List;

/** Request Full Domain Analysis for the given columns. */
public class GetFullDomainAnalysis extends TransformNode {

  @JsonProperty("columnNames")
  private List<StringParameter> columnNames;

  /**
   * Starts with an empty list, so getColumnNames returns a list rather than null until a setter
   * replaces it.
   */
  public GetFullDomainAnalysis() {
    this.columnNames = new LinkedList<>();
  }

  /**
   * Keeps the given list itself; a null argument leaves the field null.
   */
  public GetFullDomainAnalysis(@JsonProperty("columnNames") List<StringParameter> columnNames) {
    this.columnNames = columnNames;
  }

  public List<StringParameter> getColumnNames() {
    return columnNames;
  }

  /**
   * Replaces the whole list and returns this node for chaining.
   */
  public GetFullDomainAnalysis setColumnNames(List<StringParameter> columnNames) {
    this.columnNames = columnNames;
    return this;
  }
}
