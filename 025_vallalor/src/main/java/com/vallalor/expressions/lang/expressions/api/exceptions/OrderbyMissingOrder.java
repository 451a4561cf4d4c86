package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing an order direction such as ASC or DESC
 * in the orderBy statement
 * example
 * sum([Sales]) over (ROWS ORDERBY UNBOUNDED([Order Date]):ASC)) missing order such as ASC or DESC
 */
public class OrderbyMissingOrder extends ExpressionPropertyError {
    /**
     * Carries the location only; the direction that was expected is not stored.
     */
    public OrderbyMissingOrder(ExpressionSourceInfo location) {
        super(location);
    }
}
