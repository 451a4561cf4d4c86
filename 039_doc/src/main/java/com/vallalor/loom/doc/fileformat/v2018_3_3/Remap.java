/*
 * Holds a remap transform: a column name, a map from each string-parameter key to a list of string
 * parameters, an optional fuzzy grouping setting and a field id. The fields are package-private,
 * so RemapAnalysis in the same package reads them directly.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Map;

public class Remap extends TransformNode {

  @NotNull
  @JsonProperty("columnName")
  StringParameter columnName;

  @JsonProperty("values")
  @NotNull
  Map<StringParameter,List<StringParameter>> values;

  @JsonProperty("groupMethodProps")
  GroupMethodParameter groupMethodParameter;

  @NotNull
  @JsonProperty("fieldId")
  StringParameter fieldId;
  
  public StringParameter getColumnName() {
    return columnName;
  }

  public Remap setColumnName(StringParameter columnName) {
    this.columnName = columnName;
    return this;
  }

  public Map<StringParameter,List<StringParameter>> getValues() {
    return values;
  }

  public Remap setValues(Map<StringParameter,List<StringParameter>> values) {
    this.values = values;
    return this;
  }

  public GroupMethodParameter getGroupMethodParameter() {
    return groupMethodParameter;
  }

  /**
   * This setter and setFieldId return void, unlike the first two, so they end a chain of calls.
   */
  public void setGroupMethodParameter(
      GroupMethodParameter groupMethodParameter) {
    this.groupMethodParameter = groupMethodParameter;
  }

  public StringParameter getFieldId() {
    return fieldId;
  }

  public void setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
  }

  
}
