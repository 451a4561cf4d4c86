/*
 * Pairs an operation's name with its comparison type, both converted from the protobuf message.
 */
package com.vallalor.minerva.utils.promptvariable;

import com.vallalor.minerva.protobuf.GetPromptDialogVariablesInfoResponse;

public class VariableValueOperation {
    public enum OperationType {
        Equals,
        NotEquals,
        LessThan,
        LessThanEqual,
        GreaterThan,
        GreaterThanEqual,
        RangeInclusive,
        OperationUnknown
    }

    String operationName;
    OperationType operationType;

    public VariableValueOperation(GetPromptDialogVariablesInfoResponse.VariableValueOperation operation) {
        operationName = operation.getOperationName();
        // The protobuf constant's name must exactly match one of these constants, case included,
        // or valueOf throws IllegalArgumentException.
        operationType = OperationType.valueOf(operation.getOperationType().name());
    }
    public String getOperationName() { return operationName; }
    public OperationType getOperationType() { return operationType; }
}
