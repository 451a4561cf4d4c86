package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionParser when the parser encounters an unterminated string literal.
 */
public class StringLiteralIncomplete extends ExpressionPropertyError  {

    /**
     * Only the location is kept, not the partial literal text.
     */
    public StringLiteralIncomplete(ExpressionSourceInfo sourceInfo) {
        super(sourceInfo);
    }
}
