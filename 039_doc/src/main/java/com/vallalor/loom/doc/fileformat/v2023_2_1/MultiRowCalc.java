/*
 * Extends the add-column step with a multi-row calculation and a field id. Jackson builds it from
 * columnName, expression, specificMultiRowCalc and fieldId. The first two go to the add-column
 * base.
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.AddColumn;

import java.util.Objects;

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
          @JsonProperty("fieldId") String fieldId
  ) {
    super(columnName, expression);
    this.specificRowCalc = specificMultiRowCalc;
    this.fieldId = fieldId;
  }

  @Override
  public int hashCode() {
    // Hashes the base hash, column name, expression and fieldId; specificRowCalc does not take
    // part.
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
