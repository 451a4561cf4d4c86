package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by the ExpressionsParser when a token is unexpected, e.g. if in function CONTAINS in the first argument we have:  ABC, :EFG
 * Note that the colon has been added.
 * This is then came as input to the parser and caused this error.
 */
public class UnwantedTokenInExpression extends ExpressionPropertyError {

    /**
     * Only the location is kept; the unwanted token itself is not stored on this exception.
     */
    public UnwantedTokenInExpression(ExpressionSourceInfo sourceInfo) {
        super(sourceInfo);
    }
}
