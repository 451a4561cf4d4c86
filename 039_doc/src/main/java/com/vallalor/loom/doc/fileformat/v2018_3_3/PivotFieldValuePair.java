/*
 * Holds the name of one new pivot column as a string parameter under the "newColumnName" key. The
 * setter returns this for chaining.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class PivotFieldValuePair {

  @JsonProperty
  private StringParameter newColumnName;
  public  StringParameter getNewColumnName() {
    return newColumnName;
  }
  public  PivotFieldValuePair setNewColumnName(StringParameter columnName) {
    newColumnName = columnName;
    return this;
  }
}
