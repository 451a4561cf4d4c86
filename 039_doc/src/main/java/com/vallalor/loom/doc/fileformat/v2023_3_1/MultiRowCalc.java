/*
 * Adds two fields to AddColumn's column name and expression: a nested SpecificRowCalc, such as a
 * fill-down or running calc, and a field id string. Jackson fills all of them through the creator,
 * and setters can later replace the two added fields.
 */
package com.vallalor.loom.doc.fileformat.v2023_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.AddColumn;

import java.util.Objects;

/**
 * An {@link AddColumn} which contains additional parameters used specifically for multi-row calculations.
 * These generally include grouping and ordering parameters.
 */
public class MultiRowCalc extends AddColumn {
  @JsonProperty("specificRowCalc")
  SpecificRowCalc specificRowCalc;

  @JsonProperty("fieldId")
  String fieldId;

  @JsonCreator
  public MultiRowCalc(
      @JsonProperty("columnName") StringParameter columnName,
      @JsonProperty("expression") StringExpressionParameter expression,
      @JsonProperty("specificMultiRowCalc") SpecificRowCalc specificMultiRowCalc,
      @JsonProperty("fieldId") String fieldId) {
    // The base class keeps the name and expression, so only the nested calc and field id are
    // stored here.
    super(columnName, expression);
    this.specificRowCalc = specificMultiRowCalc;
    this.fieldId = fieldId;
  }

  @Override
  public int hashCode() {
    // Mixes the base hash with the column name, expression and fieldId. The nested calc is left
    // out, so instances that differ only there hash alike, and calling setFieldId changes the
    // hash.
    return Objects.hash(super.hashCode(), getColumnName(), getExpression(), fieldId);
  }

  public SpecificRowCalc getSpecificRowCalc() {
    return specificRowCalc;
  }

  public void setSpecificRowCalc(SpecificRowCalc specificRowCalc) {
    this.specificRowCalc = specificRowCalc;
  }

  public String getFieldId() {
    return fieldId;
  }

  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }
}
