package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.DataType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.ArrayList;

/** Metadata describing a server variable. **/
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServerVariableMetadataPresModel extends BasePresentationModel {

    /** The collection of operations for this variable and the types they apply to. **/
    public @JsonProperty("variableValueOperations") VariableValueOperationPresModel[] operationLists;
    /** The data type for this variable. **/
    public @JsonProperty("dataType") DataType dataType;
    /** The specified valid selections list if one is provided **/
	public @JsonProperty("selectionValueList") String[] selectionValueLists;
    /** The list of valid selections with an alias, if any, for each selection. **/
	public @JsonProperty("aliasedSelectionList") ArrayList[] aliasedSelectionLists;
    /** The default value for the variable. **/
	public @JsonProperty("variableValue") VariableValuePresModel defaultVariableValue;
}
