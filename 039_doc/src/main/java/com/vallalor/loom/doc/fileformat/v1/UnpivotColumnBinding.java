/*
 * Column-kind unpivot binding, tagged bindingType column, that names a source column as a
 * StringParameter next to the inherited new column name.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class UnpivotColumnBinding extends UnpivotBinding {
  @JsonProperty
  private StringParameter columnName;

  public StringParameter getColumnName(){
    return columnName;
  }

  public UnpivotColumnBinding setColumnName(StringParameter columnName){
    this.columnName = columnName;
    return this;
  }
}
