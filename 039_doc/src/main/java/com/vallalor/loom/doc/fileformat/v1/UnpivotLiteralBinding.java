/*
 * Literal-kind unpivot binding, tagged bindingType literal, that carries a parameterizable group
 * name next to the inherited new column name.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class UnpivotLiteralBinding extends UnpivotBinding {
  @JsonProperty
  private StringParameter groupName;

  public StringParameter getGroupName(){
    return groupName;
  }

  /**
   * The group name can be parameterized!
   */
  public UnpivotLiteralBinding setGroupName(StringParameter groupName){
    this.groupName = groupName;
    return this;
  }
}
