package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing start bracket in the partition statement
 * example
 * sum([Sales]) over (ROWS[Order Date] missing start bracket after over
 */
public class PartitionMissingStartBracket extends ExpressionPropertyError {
    /**
     * Holds just the location of the missing start bracket.
     */
    public PartitionMissingStartBracket(ExpressionSourceInfo location) {
        super(location);
    }
}
