/*
 * Holds three parameters of a transform node, a column name, a field id and an int filter, as a
 * mutable bean that Jackson fills through the annotated private fields after the no-arg
 * constructor. Fields left unset stay null, and the @NotNull marks take effect only when Bean
 * Validation runs on the object. Equality needs an instance of this class, equal inherited
 * TransformNode state through super.equals, and equal parameters, with two nulls counted as equal.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Filter out rows where the value in the column is/isn't null.
 */
public class RichNullFilter extends TransformNode {

  @JsonProperty("filter")
  @NotNull
  private IntParameter filter;

  @JsonProperty("columnName")
  @NotNull
  private StringParameter columnName;

  @JsonProperty("fieldId")
  @NotNull
  private StringParameter fieldId;

  public RichNullFilter() {
  }

  /**
   * Arguments run column name, field id, then filter, which differs from the field declaration
   * order.
   */
  public RichNullFilter(
      StringParameter columnName,
      StringParameter fieldId,
      IntParameter filter) {
    super();
    this.columnName = columnName;
    this.fieldId = fieldId;
    this.filter = filter;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  public StringParameter getFieldId() {
    return fieldId;
  }

  public IntParameter getFilter() {
    return filter;
  }

  public void setColumnName(StringParameter columnName) {
    this.columnName = columnName;
  }

  public void setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
  }

  public void setFilter(IntParameter filter) {
    this.filter = filter;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof RichNullFilter)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    RichNullFilter richRangeFilter = (RichNullFilter) obj;
    return Objects.equals(this.columnName, richRangeFilter.columnName) &&
        Objects.equals(this.fieldId, richRangeFilter.fieldId) &&
        Objects.equals(this.filter, richRangeFilter.filter);
  }

  @Override
  public int hashCode() {
    // super.hashCode is folded in because equals also checks super.equals, so equal objects hash
    // alike.
    return Objects.hash(super.hashCode(), columnName, fieldId, filter);
  }
}
