/*
 * Holds a quick calculation on a column as read from this file format: the column name and
 * expression go to ModifyColumn, and the calculation kind is kept here and written back under
 * "calcExpressionType".
 */
package com.vallalor.loom.doc.fileformat.v2024_2_0;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ModifyColumn;

/**
 * Quick calculation on a column; this format adds the Titlecase calculation.
 */
public class QuickCalcColumn extends ModifyColumn {
  /**
   * Jackson writes these constants by name, so renaming one breaks reading saved files.
   */
  public static enum QuickCalcExpressionType {
    Uppercase,
    Lowercase,
    RemovePunctuations,
    RemoveExtraSpaces,
    RemoveLetters,
    RemoveNumbers,
    RemoveAllSpaces,
    TrimSpaces,
    Titlecase
  }

  @JsonProperty("calcExpressionType")
  private QuickCalcExpressionType calcExpressionType;

  public QuickCalcExpressionType getCalcExpressionType() {
    return this.calcExpressionType;
  }

  /**
   * Jackson builds the node through this constructor; when "calcExpressionType" is absent the
   * field stays null.
   */
  @JsonCreator
  public QuickCalcColumn(
    @JsonProperty("columnName") StringParameter columnName,
    @JsonProperty("expression") StringExpressionParameter expression,
    @JsonProperty("calcExpressionType") QuickCalcExpressionType calcExpressionType) {
    super(columnName, expression);
    this.calcExpressionType = calcExpressionType;
  }

}
