/*
 * Holds a variable prompt dialog as one JSON object: its label and instruction strings, the prompt
 * variables, an editing flag, a variable GUID with a value index, and an editable value. Null
 * strings, the variables array and the editable value are omitted from the output. The boolean and
 * long fields are primitives, so they always appear, as false or 0 by default.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VariablePromptDialogPresModel extends BasePresentationModel {
  @JsonProperty("connectionName") public String connectionName;
  @JsonProperty("dialogTitle") public String dialogTitle;
  @JsonProperty("instructions") public String instructions;
  @JsonProperty("valuesTableHeader") public String valuesTableHeader;
  @JsonProperty("valuesTableHeader2") public String valuesTableHeader2;
  @JsonProperty("editWidgetHeader") public String editWidgetHeader;
  @JsonProperty("editWidgetInstruction") public String editWidgetInstruction;
  @JsonProperty("requiredVariableMessage") public String requiredVariableMessage;
  /**
   * Written under the key valid; as a primitive it is emitted even when false.
   */
  @JsonProperty("valid") public boolean isValid;
  @JsonProperty("promptVariables") public PromptVariablePresModel[] variables;
  @JsonProperty("isEditing") public boolean isEditing;
  /**
   * Shares the keys variableGuid and valueIndex with VariableValuePresModel, so both objects spell
   * these values the same way in JSON.
   */
  @JsonProperty("variableGuid") public String variableGUID;
  @JsonProperty("valueIndex") public long valueIndex;
  /**
   * Serialized under the key editableVariableValue; when null the key is absent.
   */
  @JsonProperty("editableVariableValue")public EditableVariableValuePresModel variableValueToEdit;
  @JsonProperty("addVariableLabel") public String addVariableLabel;
  @JsonProperty("addVariableTooltip") public String addVariableTooltip;
  @JsonProperty("deleteVariableTooltip") public String deleteVariableTooltip;
  @JsonProperty("fromLabel") public String fromLabel;
  @JsonProperty("toLabel") public String toLabel;
  @JsonProperty("listViewNameLabel") public String listViewNameLabel;
  @JsonProperty("listViewValueLabel") public String listViewValueLabel;
}
