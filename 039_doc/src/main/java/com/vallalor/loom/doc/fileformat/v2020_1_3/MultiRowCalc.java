package com.vallalor.loom.doc.fileformat.v2020_1_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.AddColumn;

import java.util.Objects;

/**
 * Adds a column computed by a calculation over multiple rows.
 */
public class MultiRowCalc extends AddColumn {

  /**
   * Package-private like the other two fields, so code in this package can read and set it
   * directly.
   */
  @JsonProperty("specificRowCalc")
  SpecificRowCalc specificRowCalc;

  @JsonProperty("fieldId")
  String fieldId;

  /**
   * One of the SpecificRowCalcType values, written as "Fixed LOD" or "Rank" in JSON.
   */
  @JsonProperty("specificRowCalcType")
  SpecificRowCalcType specificRowCalcType;

  /**
   * Create a multi-row calculation column.
   *
   * @param columnName       The name of the column with the output
   * @param expression       The expression of the calculation
   * @param specificRowCalc  The SpecificRowCalc
   * @param specificRowCalcType The type of the SpecificRowCalc
   * @param fieldId     The fieldId of the calculation
   */
  @JsonCreator
  public MultiRowCalc(@JsonProperty("columnName") final StringParameter columnName,
                      @JsonProperty("expression") final StringExpressionParameter expression,
                      @JsonProperty("specificMultiRowCalc") final SpecificRowCalc specificRowCalc,
                      @JsonProperty("specificRowCalcType") final SpecificRowCalcType specificRowCalcType,
                      @JsonProperty("fieldId") final String fieldId) {

    // AddColumn keeps the column name and expression; the multi-row fields are stored as given,
    // with no null checks.
    super(columnName, expression);
    this.specificRowCalc = specificRowCalc;
    this.fieldId = fieldId;
    this.specificRowCalcType = specificRowCalcType;
  }

  /**
   * specificRowCalc and specificRowCalcType are not hashed, so calcs that differ only in those
   * share a hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        getColumnName(),
        getExpression(),
        fieldId);
  }

  public SpecificRowCalcType getSpecificRowCalcType() {
    return specificRowCalcType;
  }

  public SpecificRowCalc getSpecificRowCalc() {
    return specificRowCalc;
  }

  public String getFieldId() {
    return fieldId;
  }
}
