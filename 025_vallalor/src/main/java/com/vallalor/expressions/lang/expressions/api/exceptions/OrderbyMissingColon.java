package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a colon in the orderby statement
 * example
 * sum([Sales]) over (ROWS:ORDERBY UNBOUNDED([Order Date] DESC [Sales] ASC)) colon
 */
public class OrderbyMissingColon extends ExpressionPropertyError {
    /**
     * The location is passed up unchanged; this class has no extra fields.
     */
    public OrderbyMissingColon(ExpressionSourceInfo location) {
        super(location);
    }
}
