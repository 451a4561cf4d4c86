package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a orderby  in the partition statement
 * example
 * sum([Sales]) over (ROWS PARTITIONBY ORDERBY UNBOUNDED([Order Date] DESC [Sales] ASC) missing orderby which comes
 * after partitionby
 */
public class PartitionMissingOrderby extends ExpressionPropertyError {
    /**
     * Only the location is kept; the class name alone marks the missing ORDERBY.
     */
    public PartitionMissingOrderby(ExpressionSourceInfo location) {
        super(location);
    }
}
