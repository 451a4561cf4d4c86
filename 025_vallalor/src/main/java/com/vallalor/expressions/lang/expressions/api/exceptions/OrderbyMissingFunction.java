package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a function in the orderby statement
 * example
 * sum([Sales]) over (ROWS ORDERBY UNBOUNDED ASC)) function
 */
public class OrderbyMissingFunction extends ExpressionPropertyError {
    /**
     * Records only where the function was expected, with no name or other context.
     */
    public OrderbyMissingFunction(ExpressionSourceInfo location) {
        super(location);
    }
}
