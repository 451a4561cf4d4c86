package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing : in LODStatement example
 * {1:Fixed [city]:sum([city])} missing :,
 */
public class LodStatementMissingColon extends ExpressionPropertyError {

    /**
     * The location goes unchanged to ExpressionPropertyError; this class adds no state of its own.
     */
    public LodStatementMissingColon(ExpressionSourceInfo location) {
        super(location);
    }
}
