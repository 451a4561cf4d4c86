/*
 * Serializes the parameters for a variable prompt dialog to JSON: a connection id, its attributes
 * and a table name. Fields that are null are omitted.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VariablePromptDialogParamsPresModel extends BasePresentationModel {
  @JsonProperty("connectionId") public String connectionId;
  /**
   * Serialized under the key connectionAttrs rather than the field name; a null map is dropped
   * from the output, but an empty map is still written as {}.
   */
  @JsonProperty("connectionAttrs") public HashMap<String, String> connectionAttributes;
  @JsonProperty("tableName") public String tableName;
}
