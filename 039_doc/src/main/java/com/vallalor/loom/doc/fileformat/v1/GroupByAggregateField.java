/*
 * Describes one entry for Aggregate's group-by or aggregate lists. It holds four string
 * parameters: columnName, function, newColumnName and specialFieldType. With no declared
 * constructor, Jackson uses the implicit no-argument one and sets the annotated fields directly.
 * Every setter returns this, so an entry can be built in one chain.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class GroupByAggregateField {
  @JsonProperty
  StringParameter columnName;
  @JsonProperty
  StringParameter function;
  @JsonProperty
  StringParameter newColumnName;
  @JsonProperty
  StringParameter specialFieldType;

  public StringParameter getColumnName() {
    return columnName;
  }

  public GroupByAggregateField setColumnName(StringParameter columnName) {
    this.columnName = columnName;
    return this;
  }

  public StringParameter getFunction() {
    return function;
  }

  public GroupByAggregateField setFunction(StringParameter function) {
    this.function = function;
    return this;
  }

  public StringParameter getNewColumnName() {
    return newColumnName;
  }

  public GroupByAggregateField setNewColumnName(StringParameter newColumnName) {
    this.newColumnName = newColumnName;
    return this;
  }

  public StringParameter getSpecialFieldType() {
    return specialFieldType;
  }

  public GroupByAggregateField setSpecialFieldType(StringParameter specialFieldType) {
    this.specialFieldType = specialFieldType;
    return this;
  }
}
