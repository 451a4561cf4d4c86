/*
 * Describes a range filter step on one column: the applied and overall bounds, the range kind, the
 * data type and whether nulls pass, each held as a parameter value mapped to a JSON key. The
 * no-argument constructor lets Jackson create an empty instance and fill it through the field
 * annotations; the other constructor sets every field at once. Equality and hashing join the
 * parent's result with all nine fields, so two filters match only when every field matches.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

public class RichRangeFilter extends TransformNode {

  @JsonProperty("richRangeType")
  @NotNull
  private IntParameter richRangeType;

  @JsonProperty("columnName")
  @NotNull
  private StringParameter columnName;

  @JsonProperty("fieldId")
  @NotNull
  private StringParameter fieldId;

  @JsonProperty("includeNulls")
  @NotNull
  private BoolParameter includeNulls;

  @JsonProperty("appliedMin")
  private StringParameter appliedMin;

  @JsonProperty("appliedMax")
  private StringParameter appliedMax;

  @JsonProperty("minimumValue")
  @NotNull
  private StringParameter minimumValue;

  @JsonProperty("maximumValue")
  @NotNull
  private StringParameter maximumValue;

  @JsonProperty("dataType")
  @NotNull
  private StringParameter dataType;

  public RichRangeFilter() {}

  /**
   * The argument order differs from the field order: the range type comes eighth, after the
   * minimum and maximum values, so calls that pass arguments by position must follow this list.
   */
  public RichRangeFilter(StringParameter columnName,
      StringParameter fieldId,
      BoolParameter includeNulls,
      StringParameter appliedMin,
      StringParameter appliedMax,
      StringParameter minimumValue,
      StringParameter maximumValue,
      IntParameter richRangeType,
      StringParameter dataType) {
    this.columnName = columnName;
    this.fieldId = fieldId;
    this.includeNulls = includeNulls;
    this.appliedMin = appliedMin;
    this.appliedMax = appliedMax;
    this.minimumValue = minimumValue;
    this.maximumValue = maximumValue;
    this.richRangeType = richRangeType;
    this.dataType = dataType;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  public StringParameter getFieldId() {
    return fieldId;
  }

  public BoolParameter getIncludeNulls() {
    return includeNulls;
  }

  public StringParameter getAppliedMin() {
    return appliedMin;
  }

  public StringParameter getAppliedMax() {
    return appliedMax;
  }

  public StringParameter getMinimumValue() {
    return minimumValue;
  }

  public StringParameter getMaximumValue() {
    return maximumValue;
  }

  public IntParameter getRichRangeType() {
    return richRangeType;
  }

  public StringParameter getDataType() {
    return dataType;
  }

  public void setColumnName(StringParameter columnName) {
    this.columnName = columnName;
  }

  public void setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
  }

  public void setIncludeNulls(BoolParameter includeNulls) {
    this.includeNulls = includeNulls;
  }

  public void setAppliedMin(StringParameter appliedMin) {
    this.appliedMin = appliedMin;
  }

  public void setAppliedMax(StringParameter appliedMax) {
    this.appliedMax = appliedMax;
  }

  public void setMinimumValue(StringParameter minimumValue) {
    this.minimumValue = minimumValue;
  }

  public void setMaximumValue(StringParameter maximumValue) {
    this.maximumValue = maximumValue;
  }

  public void setRichRangeType(IntParameter richRangeType) {
    this.richRangeType = richRangeType;
  }

  public void setDataType(StringParameter dataType) {
    this.dataType = dataType;
  }

  /**
   * Checks identity, then class, then the parent's equality, and then compares all nine fields
   * with Objects.equals, which treats two nulls as equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RichRangeFilter)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    RichRangeFilter richRangeFilter = (RichRangeFilter) obj;
    return Objects.equals(this.columnName, richRangeFilter.columnName)
        && Objects.equals(this.fieldId, richRangeFilter.fieldId)
        && Objects.equals(this.includeNulls, richRangeFilter.includeNulls)
        && Objects.equals(this.appliedMin, richRangeFilter.appliedMin)
        && Objects.equals(this.appliedMax, richRangeFilter.appliedMax)
        && Objects.equals(this.minimumValue, richRangeFilter.minimumValue)
        && Objects.equals(this.richRangeType, richRangeFilter.richRangeType)
        && Objects.equals(this.dataType, richRangeFilter.dataType)
        && Objects.equals(this.maximumValue, richRangeFilter.maximumValue);
  }

  /**
   * Mixes the parent's hash with the same nine fields that equals compares, so equal filters get
   * equal hashes as long as the parent's hashCode agrees with its equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), dataType, columnName, fieldId,
        includeNulls, appliedMin, appliedMax, minimumValue, maximumValue, richRangeType);
  }

}
