/*
 * Turns the server-side metadata of a prompt variable into plain objects: the allowed operations,
 * the data type, raw selection strings, aliased selections and a default value. The constructor
 * builds each list fresh from the protobuf lists. It then wraps the default value, whose
 * constructor goes on to wrap its server value and operation.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;
import com.vallalor.minerva.utils.DataType;

import java.util.ArrayList;
import java.util.List;

public class ServerVariableMetadata {
    List<VariableValueOperation> operationList;
    DataType dataType;
    List<String> selectionValueList;
    List<AliasedDataValue> aliasedSelectionList;
    VariableValue defaultVariableValue;

    public ServerVariableMetadata(GetPromptDialogVariablesInfoResponse.ServerVariableMetadata serverVariableMetadata) {
        operationList = new ArrayList<VariableValueOperation>();
        List<GetPromptDialogVariablesInfoResponse.VariableValueOperation> list = serverVariableMetadata.getOperationListList();
        for (GetPromptDialogVariablesInfoResponse.VariableValueOperation operation : list) {
            operationList.add(new VariableValueOperation(operation));
        }

        // The data type is mapped by constant name, so a protobuf data type with no same-named
        // DataType constant makes valueOf throw IllegalArgumentException.
        dataType = DataType.valueOf(serverVariableMetadata.getDataType().name());

        selectionValueList = new ArrayList<String>();
        List<String> selectionList = serverVariableMetadata.getSelectionValueListList();
        for (String str : selectionList) {
            selectionValueList.add(str);
        }

        // The this prefix is needed because the local list of protobuf entries declared below has
        // the same name as this field.
        this.aliasedSelectionList = new ArrayList<AliasedDataValue>();
        List<GetPromptDialogVariablesInfoResponse.AliasedDataValue> aliasedSelectionList = serverVariableMetadata.getAliasedSelectionListList();
        for (GetPromptDialogVariablesInfoResponse.AliasedDataValue value : aliasedSelectionList) {
            this.aliasedSelectionList.add(new AliasedDataValue(value));
        }

        defaultVariableValue = new VariableValue(serverVariableMetadata.getDefaultVariableValue());
    }

    public List<VariableValueOperation> getOperationList() { return operationList; }
    public DataType getDataType() { return dataType; };
    public List<String> getSelectionValueList() { return selectionValueList; }
    public List<AliasedDataValue> getAliasedSelectionList() { return aliasedSelectionList; }
    public VariableValue getDefaultVariableValue() { return defaultVariableValue; }
}
