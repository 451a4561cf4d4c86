/*
 * Abstract base for the two kinds of unpivot binding, each carrying a parameterizable
 * newColumnName. JSON picks the subclass from a bindingType property, either column or literal.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "bindingType"
)
@JsonSubTypes({
    // A new binding kind needs an entry here, or Jackson cannot map its bindingType name to a
    // class.
    @JsonSubTypes.Type(value = UnpivotColumnBinding.class, name = "column"),
    @JsonSubTypes.Type(value = UnpivotLiteralBinding.class, name = "literal")
})
public abstract class UnpivotBinding {

  @JsonProperty
  protected StringParameter newColumnName;

  public StringParameter getNewColumnName(){
    return newColumnName;
  }

  /**
   * The new column name can be parameterized!
   */
  public UnpivotBinding setNewColumnName(StringParameter columnName){
    this.newColumnName = columnName;
    return this;
  }
}
