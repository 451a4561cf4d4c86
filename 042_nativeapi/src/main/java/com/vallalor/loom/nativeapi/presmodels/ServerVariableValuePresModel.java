package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/** Represents a particular value of a variable. See also: VariableValuePresModel, VariableValueOperationPresModel **/
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServerVariableValuePresModel extends BasePresentationModel {

	public @JsonProperty("firstValue") String firstValue;
	/**
	 * The int and boolean fields are always written, as 0 or false by default, because NON_NULL
	 * drops only null references.
	 */
	public @JsonProperty("firstValueIndex") int firstValueIndex;
	public @JsonProperty("isTwoValued") boolean isTwoValued;
	/**
	 * When secondValue is null its key disappears, but secondValueIndex is still sent.
	 */
	public @JsonProperty("secondValue") String secondValue;
	public @JsonProperty("secondValueIndex") int secondValueIndex;
	/**
	 * The operation to use related to the value
	 *  @see VariableValueOperationPresModel
	 */
	public @JsonProperty("variableValueOperation") VariableValueOperationPresModel currentOperation;
}
