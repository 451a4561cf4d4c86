/*
 * Gives add-column data its own type: Jackson builds it through the creator constructor from the
 * columnName and expression keys, which pass unchanged to AddColumn.
 */
package com.vallalor.loom.doc.fileformat.v2019_2_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.AddColumn;

public class DuplicateColumn extends AddColumn {

  @JsonCreator
  public DuplicateColumn(@JsonProperty("columnName") StringParameter columnName,
      @JsonProperty("expression") StringExpressionParameter expression) {
    super(columnName, expression);
  }
}
