/*
 * Describes one operation on a variable value by its name and an OperationType enum constant,
 * serialized to JSON with a null name or type left out.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.OperationType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VariableValueOperationPresModel extends BasePresentationModel {
  @JsonProperty("operationName") public String operationName;
  @JsonProperty("operationType") public OperationType operationType;
}
