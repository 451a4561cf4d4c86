/*
 * Extends VariableValuePresModel with editing state: the chosen operation, one or two aliased
 * values, the allowed domain types and operations, the data type, selection lists and range
 * bounds. Under its type name it serializes as the 'editable-variable-value' subtype.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.vallalor.loom.nativeapi.enums.DataType;
import com.vallalor.loom.nativeapi.enums.ValueDomainType;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeName("editable-variable-value")
public class EditableVariableValuePresModel extends VariableValuePresModel {
    @JsonProperty("variableValueOperation")
    public VariableValueOperationPresModel currentOperation;

    /**
     * Raw ArrayList, so Jackson reads its elements as untyped values such as strings, numbers,
     * maps or lists; the JSON key is matched exactly as spelled.
     */
    @JsonProperty("firstAlisedValue")
    public ArrayList firstValue;

    @JsonProperty("secondAlisedValue")
    public ArrayList secondValue;

    @JsonProperty("isTwoValued")
    public boolean isTwoValued;

    @JsonProperty("valueDomainTypes")
    public ValueDomainType valueDomainTypes[];

    @JsonProperty("variableValueOperations")
    public VariableValueOperationPresModel operations[];

    @JsonProperty("dataType")
    public DataType dataType;

    @JsonProperty("aliasedSelectionList")
    public ArrayList selectionLists[];

    @JsonProperty("minimumRangeValue")
    public ArrayList minimumRange;

    @JsonProperty("maximumRangeValue")
    public ArrayList maximumRange;
}
