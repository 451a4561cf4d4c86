/*
 * Data holder for a TransformNode that names a column and a field id. It maps each StringParameter
 * key to a list of StringParameter values and can carry GroupMethodParameter settings. Jakarta
 * Bean Validation enforces the NotNull fields only when a validator is run on the object.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Map;

public class Remap extends TransformNode {

  @NotNull
  @JsonProperty("columnName")
  StringParameter columnName;

  /**
   * The keys are StringParameter objects, so map lookups depend on that type's equals and
   * hashCode. Reading from JSON also needs a way for Jackson to build a StringParameter from a
   * field name.
   */
  @JsonProperty("values")
  @NotNull
  Map<StringParameter, List<StringParameter>> values;

  /**
   * The JSON key groupMethodProps differs from the Java field name. With no NotNull constraint, a
   * document may leave this out, and the field is then null.
   */
  @JsonProperty("groupMethodProps")
  GroupMethodParameter groupMethodParameter;

  @NotNull
  @JsonProperty("fieldId")
  StringParameter fieldId;

  public StringParameter getColumnName() {
    return columnName;
  }

  /**
   * The setters for columnName and values return this for chaining, while the setters for
   * groupMethodParameter and fieldId return void.
   */
  public Remap setColumnName(StringParameter columnName) {
    this.columnName = columnName;
    return this;
  }

  public Map<StringParameter, List<StringParameter>> getValues() {
    return values;
  }

  public Remap setValues(Map<StringParameter, List<StringParameter>> values) {
    this.values = values;
    return this;
  }

  public GroupMethodParameter getGroupMethodParameter() {
    return groupMethodParameter;
  }

  public void setGroupMethodParameter(GroupMethodParameter groupMethodParameter) {
    this.groupMethodParameter = groupMethodParameter;
  }

  public StringParameter getFieldId() {
    return fieldId;
  }

  public void setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
  }
}
