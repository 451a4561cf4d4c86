package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a colon in the partition statement
 * example
 * sum([Sales]) over (ROWS PARTITIONBY ORDERBY UNBOUNDED([Order Date] DESC [Sales] ASC)) missing colon which
 * seperates partitionby and orderby
 */
public class PartitionMissingColon extends ExpressionPropertyError {
    /**
     * Location only; the missing separator between PARTITIONBY and ORDERBY is implied by the type.
     */
    public PartitionMissingColon(ExpressionSourceInfo location) {
        super(location);
    }
}
