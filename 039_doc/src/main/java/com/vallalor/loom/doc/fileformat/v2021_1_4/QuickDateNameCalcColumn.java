/*
 * Describes a column step that derives a date name, either the month or the weekday, from an
 * expression. The kind of name is chosen by the enum. The column name and expression go to
 * ModifyColumn.
 */
package com.vallalor.loom.doc.fileformat.v2021_1_4;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ModifyColumn;

import javax.annotation.Nonnull;

public class QuickDateNameCalcColumn extends ModifyColumn {
  @Nonnull
  @JsonProperty("calcExpressionType")
  private QuickDateNameCalcExpressionType calcExpressionType;

  public QuickDateNameCalcExpressionType getCalcExpressionType() {
    return calcExpressionType;
  }


  /**
   * With default Jackson settings these constants are read and written by their exact names, so
   * renaming one breaks existing documents.
   */
  public enum QuickDateNameCalcExpressionType {
    DateNameMonth,
    DateNameWeekDay
  }

  @JsonCreator
  public QuickDateNameCalcColumn(@JsonProperty("columnName") StringParameter columnName,
                             @JsonProperty("expression") StringExpressionParameter expression,
                             @JsonProperty("calcExpressionType")
                                     QuickDateNameCalcExpressionType calcExpressionType) {
    super(columnName, expression);

    this.calcExpressionType = calcExpressionType;
  }
}
