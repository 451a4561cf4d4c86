package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a right bracket in a LOD statement
 * example
 * sum({1:Fixed [city]:sum([city]})} missing right bracket
 */
public class LodStatementMissingRightBracket extends ExpressionPropertyError {
    /**
     * Same shape as the other LOD bracket errors: only the source location is passed up.
     */
    public LodStatementMissingRightBracket(ExpressionSourceInfo location) {
        super(location);
    }
}
