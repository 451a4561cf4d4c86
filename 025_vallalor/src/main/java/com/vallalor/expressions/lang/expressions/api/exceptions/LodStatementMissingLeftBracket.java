package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a left bracket in a LOD statement
 * example
 * sum({1:Fixed ([city]):sum([city])} missing left bracket
 */
public class LodStatementMissingLeftBracket extends ExpressionPropertyError {
    /**
     * Adds no fields; callers tell this case apart from the other LOD errors by its exception
     * type.
     */
    public LodStatementMissingLeftBracket(ExpressionSourceInfo location) {
        super(location);
    }
}
