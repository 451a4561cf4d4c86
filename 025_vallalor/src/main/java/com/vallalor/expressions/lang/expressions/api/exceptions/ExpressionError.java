/*
 * Wraps an offending expression text as a user exception, passing that text as the sole message
 * parameter; the second constructor also records a cause.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

public class ExpressionError extends ExpressionUserException {

    String expression;

    public ExpressionError(final String expression) {
        super(expression);
        this.expression = expression;
    }

    public ExpressionError(final Throwable t, final String expression) {
        super(t, expression);
        this.expression = expression;
    }
}
