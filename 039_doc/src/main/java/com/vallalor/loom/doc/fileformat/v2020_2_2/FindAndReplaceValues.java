/*
 * Describes a column-modifying step that finds one value and replaces it with another. The column
 * name and expression go to ModifyColumn, and this class keeps the field id and the find and
 * replace parameters, all bound by their JSON property names.
 */
package com.vallalor.loom.doc.fileformat.v2020_2_2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ModifyColumn;

import javax.annotation.Nonnull;

public class FindAndReplaceValues extends ModifyColumn {

  @Nonnull
  @JsonProperty("fieldId")
  private StringParameter fieldId;

  @Nonnull
  @JsonProperty("findValue")
  private StringParameter findValue;

  @Nonnull
  @JsonProperty("replaceValue")
  private StringParameter replaceValue;

  public StringParameter getFindValue() {
    return findValue;
  }

  public StringParameter getReplaceValue() {
    return replaceValue;
  }

  @JsonCreator
  public FindAndReplaceValues(
      @JsonProperty("columnName") StringParameter columnName,
      @JsonProperty("fieldId") StringParameter fieldId,
      @JsonProperty("expression") StringExpressionParameter expression,
      @JsonProperty("findValue") StringParameter findValue,
      @JsonProperty("replaceValue") StringParameter replaceValue) {
    // The base class receives only the column name and expression. The three remaining arguments
    // are stored here without checks, even though the fields are marked @Nonnull.
    super(columnName, expression);
    this.fieldId = fieldId;
    this.findValue = findValue;
    this.replaceValue = replaceValue;
  }
}
