package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by the ExpressionsParser when it fails to parse a block of code and cannot recover
 */
public class NoViableAlternativeInExpression extends ExpressionPropertyError {

    /**
     * Only the location is recorded, nothing about the alternatives that were tried.
     */
    public NoViableAlternativeInExpression(ExpressionSourceInfo sourceInfo) {
        super(sourceInfo);
    }
}
