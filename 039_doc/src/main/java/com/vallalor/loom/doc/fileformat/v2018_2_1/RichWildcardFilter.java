/*
 * Holds five parameters of a transform node: a column name, a field id, a boolean exclusion flag,
 * a text value and an int filter type. It is a mutable bean: Jackson creates it with the no-arg
 * constructor and writes each annotated private field, while other code can build it whole through
 * the five-argument constructor or change one part at a time through the setters. Parameters left
 * unset stay null, and the @NotNull marks are checked only when Bean Validation runs.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Filters values based on a wildcard.
 */
public class RichWildcardFilter extends TransformNode {

  @JsonProperty("columnName")
  @NotNull
  private StringParameter columnName;

  @JsonProperty("fieldId")
  @NotNull
  private StringParameter fieldId;

  @JsonProperty("excludeMatchingValues")
  @NotNull
  private BoolParameter excludeMatchingValues;

  @JsonProperty("text")
  @NotNull
  private StringParameter text;

  @JsonProperty("filterType")
  @NotNull
  private IntParameter filterType;

  public RichWildcardFilter() {
  }

  /**
   * Argument order matches the field declarations: column name, field id, exclusion flag, text,
   * then filter type.
   */
  public RichWildcardFilter(
      StringParameter columnName,
      StringParameter fieldId,
      BoolParameter excludeMatchingValues,
      StringParameter text,
      IntParameter filterType) {
    super();
    this.columnName = columnName;
    this.fieldId = fieldId;
    this.excludeMatchingValues = excludeMatchingValues;
    this.text = text;
    this.filterType = filterType;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  public StringParameter getFieldId() {
    return fieldId;
  }

  public BoolParameter getExcludeMatchingValues() {
    return excludeMatchingValues;
  }

  public StringParameter getText() {
    return text;
  }

  public IntParameter getFilterType() {
    return filterType;
  }

  public void setColumnName(StringParameter columnName) {
    this.columnName = columnName;
  }

  public void setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
  }

  public void setExcludeMatchingValues(BoolParameter excludeMatchingValues) {
    this.excludeMatchingValues = excludeMatchingValues;
  }

  public void setText(StringParameter text) {
    this.text = text;
  }

  public void setFilterType(IntParameter filterType) {
    this.filterType = filterType;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof RichWildcardFilter)) {
      return false;
    }

    // Placed after the type test so that the inherited TransformNode state must match before the
    // five parameters are compared, each with Objects.equals, which counts two nulls as equal.
    if (!super.equals(obj)) {
      return false;
    }

    RichWildcardFilter richWildcardFilter = (RichWildcardFilter) obj;
    return Objects.equals(this.columnName, richWildcardFilter.columnName) &&
        Objects.equals(this.fieldId, richWildcardFilter.fieldId) &&
        Objects.equals(this.excludeMatchingValues, richWildcardFilter.excludeMatchingValues) &&
        Objects.equals(this.text, richWildcardFilter.text) &&
        Objects.equals(this.filterType, richWildcardFilter.filterType);
  }

  @Override
  public int hashCode() {
    // Includes super.hashCode to stay consistent with equals, which also checks super.equals; the
    // order of the arguments affects the resulting hash value.
    return Objects.hash(super.hashCode(), columnName, fieldId, excludeMatchingValues, text, filterType);
  }
}
