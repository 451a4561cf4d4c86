package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by the Interpreter when an unknown field is used in an expression.
 */
public class UnknownFieldInExpression extends ExpressionPropertyError {

    public final String fieldName;

    public UnknownFieldInExpression(ExpressionSourceInfo sourceInfo, String fieldName) {
        // The name goes into the key-values and also stays in a public final field, readable
        // without the message.
        super(sourceInfo, fieldName);
        this.fieldName = fieldName;
    }
}
