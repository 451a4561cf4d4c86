package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing an end bracket in the partition statement
 * example
 * sum([Sales]) over (ROWS PARTITIONBY ORDERBY UNBOUNDED([Order Date] DESC [Sales] ASC) missing end bracket
 */
public class PartitionMissingEndBracket extends ExpressionPropertyError {
    /**
     * Passes the location up; no text about the unclosed bracket is kept.
     */
    public PartitionMissingEndBracket(ExpressionSourceInfo location) {
        super(location);
    }
}
