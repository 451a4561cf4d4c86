/*
 * Holds a column name, an expression and an optional original field name, all as StringParameter,
 * in public fields that Jackson reads and writes under their own names.
 */
package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class FieldExpressionInfo {
  @JsonProperty
  public StringParameter columnName;

  @JsonProperty
  public StringParameter expression;

  @JsonProperty
  public StringParameter originalFieldName = null;

  public FieldExpressionInfo(StringParameter columnName, StringParameter expression) {
    this.columnName = columnName;
    this.expression = expression;
  }

  /**
   * Delegates to the two-argument constructor, so originalFieldName stays null unless this
   * constructor supplies it.
   */
  public FieldExpressionInfo(StringParameter columnName, StringParameter expression, StringParameter originalFieldName) {
    this(columnName, expression);
    this.originalFieldName = originalFieldName;
  }
}
