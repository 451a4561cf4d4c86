/*
 * Represents one value of a variable: its variable GUID and value index, display and tooltip text,
 * a validity flag and a nested server-side value. Null strings and a null server value are left
 * out of the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSubTypes({
  @JsonSubTypes.Type(value = EditableVariableValuePresModel.class, name = "editable-variable-value")
})
public class VariableValuePresModel extends BasePresentationModel {
  @JsonProperty("variableGuid") public String variableGUID;
  @JsonProperty("valueIndex") public long valueIndex;
  @JsonProperty("displayValue") public String displayValue;
  @JsonProperty("tooltipValue") public String tooltipValue;
  @JsonProperty("valid") public boolean isValid;
  @JsonProperty("serverVariableValue") public ServerVariableValuePresModel serverVariableValue;
}
