package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by the ExpressionsParser when a specific expected token is missing,
 * e.g. if in function CONTAINS in the first argument we have:  ABC,EFG
 * Note that the colon has been removed.
 * This is then came as input to the parser and caused this error.
 */
public class MissingTokenInExpression extends ExpressionPropertyError {

    /**
     * Holds only the location, not the name of the token that was expected.
     */
    public MissingTokenInExpression(ExpressionSourceInfo sourceInfo) {
        super(sourceInfo);
    }
}
