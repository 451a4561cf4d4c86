/*
 * Modify column that also records which of six fixed quick calculations produced it; the type is
 * set only through the JSON creator and has no setter.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class QuickCalcColumn extends ModifyColumn {

  @JsonProperty("calcExpressionType")
  private QuickCalcExpressionType calcExpressionType;

  public enum QuickCalcExpressionType {
    Uppercase,
    Lowercase,
    RemovePunctuations,
    RemoveLetters,
    RemoveNumbers,
    TrimSpaces;
  }

  public QuickCalcExpressionType getCalcExpressionType() {
    return calcExpressionType;
  }

  @JsonCreator
  public QuickCalcColumn(@JsonProperty("columnName") StringParameter columnName,
                         @JsonProperty("expression") StringExpressionParameter expression,
                         @JsonProperty("calcExpressionType") QuickCalcExpressionType calcExpressionType) {
    super(columnName, expression);
    // Stored beside the expression passed to the parent; nothing here checks that the two agree,
    // and a missing JSON value leaves it null.
    this.calcExpressionType = calcExpressionType;
  }
}
