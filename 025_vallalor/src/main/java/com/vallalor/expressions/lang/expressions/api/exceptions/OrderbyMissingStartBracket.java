package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing a start bracket in the orderby statement
 * example
 * sum([Sales]) over (ROWS ORDERBY UNBOUNDED([Order Date]):ASC)) missing start bracket
 */
public class OrderbyMissingStartBracket extends ExpressionPropertyError {
    /**
     * Location only; the ORDERBY start-bracket case is identified by this class alone.
     */
    public OrderbyMissingStartBracket(ExpressionSourceInfo location) {
        super(location);
    }
}
