/*
 * Wraps one protobuf variable value: its variable id, index, display and tooltip texts, validity
 * flag and the server's raw form of the value. The constructor copies the scalars and builds a
 * ServerVariableValue, which in turn wraps the current operation.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;

public class VariableValue {
    String variableGuid;
    int valueIndex;
    String displayValue;
    String tooltipValue;
    boolean isValid;
    ServerVariableValue serverVariableValue;

    public VariableValue(GetPromptDialogVariablesInfoResponse.VariableValue variableValue) {
        variableGuid = variableValue.getVariableGuid();
        valueIndex = variableValue.getValueIndex();
        displayValue = variableValue.getDisplayValue();
        tooltipValue = variableValue.getTooltipValue();
        isValid = variableValue.getIsValid();
        // Always built, even when the response leaves the server value unset, because protobuf
        // then returns a default message.
        serverVariableValue = new ServerVariableValue(variableValue.getServerVariableValue());
    }

    public String getVariableGuid() { return variableGuid; };
    public int getValueIndex() { return valueIndex; };
    public String getDisplayValue() { return displayValue; };
    public String getTooltipValue() { return tooltipValue; };
    public boolean getIsValid() { return isValid; };
    public ServerVariableValue getServerVariableValue() { return serverVariableValue; };
}
