/*
 * Describes a column step that computes a fiscal-year-based date value from an expression. It
 * reuses QuickDateCalcColumn's expression-type enum and adds a month offset held as an
 * IntParameter. The column name and expression go to ModifyColumn.
 */
package com.vallalor.loom.doc.fileformat.v2020_3_3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ModifyColumn;
import com.vallalor.loom.doc.fileformat.v2020_1_4.QuickDateCalcColumn;

import javax.annotation.Nonnull;

public class CustomFiscalYearCalcColumn extends ModifyColumn {
  /**
   * The enum is shared with QuickDateCalcColumn, so any constant added there is also accepted
   * here.
   */
  @Nonnull
  @JsonProperty("fiscalCalcExpressionType")
  private QuickDateCalcColumn.QuickDateCalcExpressionType fiscalCalcExpressionType;

  @Nonnull
  @JsonProperty("fiscalYearMonthOffset")
  private IntParameter fiscalYearMonthOffset;

  /**
   * The argument order differs from the order of the JSON properties. Each argument carries its
   * property name, so a value is matched by that name and not by its position. The offset and type
   * are stored without null checks.
   */
  public CustomFiscalYearCalcColumn(@JsonProperty("fiscalYearMonthOffset") IntParameter fiscalYearMonthOffset,
      @JsonProperty("expression") StringExpressionParameter expression,
      @JsonProperty("fiscalCalcExpressionType") QuickDateCalcColumn.QuickDateCalcExpressionType fiscalCalcExpressionType,
      @JsonProperty("columnName") StringParameter columnName) {
    super(columnName, expression);

    this.fiscalCalcExpressionType = fiscalCalcExpressionType;
    this.fiscalYearMonthOffset = fiscalYearMonthOffset;
  }
}
