/*
 * Abstract base for expression errors that also carry the ExpressionSourceInfo of where they
 * arose; subclasses pass either message params or an existing user exception up to PropertyError.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public abstract class ExpressionPropertyError extends PropertyError {

    private final ExpressionSourceInfo expressionSourceInfo;

    public ExpressionPropertyError(ExpressionSourceInfo expressionSourceInfo, Object... params) {
        super(params);
        this.expressionSourceInfo = expressionSourceInfo;
    }

    /**
     * This is the path the wrapper uses to build a property error around a user exception.
     */
    public ExpressionPropertyError(ExpressionSourceInfo expressionSourceInfo, ExpressionUserException expressionUserException) {
        super(expressionUserException);
        this.expressionSourceInfo = expressionSourceInfo;
    }

    public ExpressionSourceInfo getExpressionSourceInfo() {
        return expressionSourceInfo;
    }
}
