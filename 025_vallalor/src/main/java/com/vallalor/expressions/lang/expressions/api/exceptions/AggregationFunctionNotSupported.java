/*
 * Reports an unsupported aggregation function, carrying only the expression's source info and no
 * extra message parameters.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class AggregationFunctionNotSupported extends ExpressionPropertyError {
    public AggregationFunctionNotSupported(ExpressionSourceInfo expressionSourceInfo) {
        super(expressionSourceInfo);
    }
}
