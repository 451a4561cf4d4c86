/*
 * Holds the server's form of a variable value: one or two string values, each with an integer
 * index, and the operation applied to them. The constructor copies the protobuf fields and wraps
 * the operation. The getters return the stored values unchanged.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;

public class ServerVariableValue {
    boolean isTwoValued;
    String firstValue;
    int firstValueIndex;
    String secondValue;
    int secondValueIndex;
    VariableValueOperation currentOperation;

    public ServerVariableValue(GetPromptDialogVariablesInfoResponse.ServerVariableValue serverVariableValue) {
        isTwoValued = serverVariableValue.getIsTwoValued();
        firstValue = serverVariableValue.getFirstValue();
        firstValueIndex = serverVariableValue.getFirstValueIndex();
        secondValue = serverVariableValue.getSecondValue();
        secondValueIndex = serverVariableValue.getSecondValueIndex();
        // The operation type is mapped by constant name, so an unmatched protobuf operation type
        // aborts construction here.
        currentOperation = new VariableValueOperation(serverVariableValue.getCurrentOperation());
    }

    public boolean getIsTwoValued() { return isTwoValued; };
    public String getFirstValue() { return firstValue; };
    public int getFirstValueIndex() { return firstValueIndex; };
    public String getSecondValue() { return secondValue; };
    public int getSecondValueIndex() { return secondValueIndex; };
    public VariableValueOperation getCurrentOperation() { return currentOperation; };
}
