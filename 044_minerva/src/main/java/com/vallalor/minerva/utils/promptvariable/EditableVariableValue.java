/*
 * Converts the protobuf description of the value being edited into plain objects: the current
 * operation, first and second values, allowed domains, allowed operations, data type and aliased
 * choices. All conversion happens once in the constructor, with each nested message passed to its
 * own wrapper. The getters then hand back the stored objects and lists.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;
import com.vallalor.minerva.utils.DataType;

import java.util.ArrayList;
import java.util.List;

public class EditableVariableValue {
    /**
     * Constants are matched to the protobuf enum by name, so every protobuf constant needs a
     * same-named entry here.
     */
    public enum ValueDomainType {
        DOMAIN_INVALID,
        DOMAIN_FREE_ENTRY,
        DOMAIN_LIST,
        DOMAIN_MIN,
        DOMAIN_MAX
    }

    VariableValueOperation currentOperation;
    AliasedDataValue firstValue;
    AliasedDataValue secondValue;

    boolean isTwoValued;
    List<ValueDomainType> valueDomainTypeList;
    List<VariableValueOperation> operationList;
    DataType dataType;
    List<AliasedDataValue> aliasedselectionList;

    public EditableVariableValue(GetPromptDialogVariablesInfoResponse.EditableVariableValue variableValue) {
        // Both value wrappers are built even when the value is not two-valued, because protobuf
        // returns a default message for an unset field.
        currentOperation = new VariableValueOperation(variableValue.getCurrentOperation());
        firstValue = new AliasedDataValue(variableValue.getFirstValue());
        secondValue = new AliasedDataValue(variableValue.getSecondValue());
        isTwoValued = variableValue.getIsTwoValued();

        valueDomainTypeList = new ArrayList<ValueDomainType>();
        List<GetPromptDialogVariablesInfoResponse.ValueDomainType> domainList = variableValue.getValueDomainTypeListList();
        for (GetPromptDialogVariablesInfoResponse.ValueDomainType type : domainList) {
            // Enum.valueOf throws IllegalArgumentException when a name has no match, which aborts
            // the whole construction.
            valueDomainTypeList.add(ValueDomainType.valueOf(type.name()));
        }

        operationList = new ArrayList<VariableValueOperation>();
        List<GetPromptDialogVariablesInfoResponse.VariableValueOperation> list = variableValue.getOperationListList();
        for (GetPromptDialogVariablesInfoResponse.VariableValueOperation operation : list) {
            operationList.add(new VariableValueOperation(operation));
        }

        dataType = DataType.valueOf(variableValue.getDataType().name());

        aliasedselectionList = new ArrayList<AliasedDataValue>();
        List<GetPromptDialogVariablesInfoResponse.AliasedDataValue> aliasedSelectionList = variableValue.getAliasedSelectionListList();
        for (GetPromptDialogVariablesInfoResponse.AliasedDataValue item : aliasedSelectionList) {
            aliasedselectionList.add(new AliasedDataValue(item));
        }
    }

    public VariableValueOperation getCurrentOperation() { return currentOperation; }
    public AliasedDataValue getFirstValue() { return firstValue; }
    public AliasedDataValue getSecondValue() { return secondValue; }
    public boolean getIsTwoValued() { return isTwoValued; }
    /**
     * The getters return the internal lists, so a caller that changes a list changes this object.
     */
    public List<ValueDomainType> getValueDomainTypeList() { return valueDomainTypeList; }
    public List<VariableValueOperation> getOperationList() { return operationList; }
    public DataType getDataType() { return dataType; }
    public List<AliasedDataValue> getAliasedselectionList() { return aliasedselectionList; }

}
