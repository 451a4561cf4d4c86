package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing partitions in the partition statement
 * example
 * sum([Sales]) over (ROWS:[Order Date]:[Sales] missing partitions in between start bracket and colon
 */
public class PartitionMissingPartitions extends ExpressionPropertyError {
    /**
     * Location only; the empty partition list is signalled by this exception type.
     */
    public PartitionMissingPartitions(ExpressionSourceInfo location) {
        super(location);
    }
}
