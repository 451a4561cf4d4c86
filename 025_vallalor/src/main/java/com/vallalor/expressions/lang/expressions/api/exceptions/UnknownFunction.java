package com.vallalor.expressions.lang.expressions.api.exceptions;

/**
 * Raised when an expression refers to a function that is not known.
 */
public class UnknownFunction extends ExpressionUserException {

    final String functionName;

    public UnknownFunction(String function) {
        // The name is wrapped in an explicit array as the key-values and also kept in
        // functionName.
        super(new Object[]{function});
        functionName = function;
    }
}
