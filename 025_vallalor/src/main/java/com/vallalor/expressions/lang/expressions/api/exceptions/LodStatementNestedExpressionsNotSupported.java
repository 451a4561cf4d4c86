package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when a LODStatement contains nested expressions, which are not supported.
 */
public class LodStatementNestedExpressionsNotSupported extends ExpressionPropertyError {

    /**
     * Nothing beyond the location is kept about which nested expression was rejected.
     */
    public LodStatementNestedExpressionsNotSupported(ExpressionSourceInfo location) {
        super(location);
    }
}
