/*
 * Calculated column built only through its JSON creator, which passes the column name and
 * expression straight to CalculatedColumn and adds nothing else.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class ModifyColumn extends CalculatedColumn {

  @JsonCreator
  public ModifyColumn(@JsonProperty("columnName") StringParameter columnName, @JsonProperty("expression") StringExpressionParameter expression) {
    super(columnName, expression);
  }

}
