package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a end bracket in the orderby statement
 * example
 * sum([Sales]) over (ROWS ORDERBY UNBOUNDED([Order Date] DESC [Sales] ASC) is missing end bracket
 */
public class OrderbyMissingEndBracket extends ExpressionPropertyError {
    /**
     * Adds nothing beyond the location handed to ExpressionPropertyError.
     */
    public OrderbyMissingEndBracket(ExpressionSourceInfo location) {
        super(location);
    }
}
