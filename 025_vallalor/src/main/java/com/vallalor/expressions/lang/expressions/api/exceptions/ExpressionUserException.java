/*
 * Base for user expression errors. Every constructor except the cause-copying one resolves
 * messages against a single resource bundle name. isRecoverableError stays false unless a
 * constructor taking a boolean sets it.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.exceptions.ExpressionException;

/**
 * A base Exception for all exceptions created because of a bad user expression
 */
public class ExpressionUserException extends ExpressionException {
    public static final String TABLEAU_EXPRESSION_RESOURCE_BUNDLE = "tableauExpressionResourceBundle";
    private boolean isRecoverableError = false;

    public ExpressionUserException(Object... params) {
        super(TABLEAU_EXPRESSION_RESOURCE_BUNDLE, params);
    }

    public ExpressionUserException(final boolean isRecoverableError, final Object... params) {
        super(TABLEAU_EXPRESSION_RESOURCE_BUNDLE, params);
        this.isRecoverableError = isRecoverableError;
    }

    public ExpressionUserException(final boolean isRecoverableError, final Throwable t, final Object... params) {
        super(TABLEAU_EXPRESSION_RESOURCE_BUNDLE, t, params);
        this.isRecoverableError = isRecoverableError;
    }

    /**
     * Builds from another user exception through the super constructor that takes it; the other
     * exception's recoverable flag is not copied, so only the argument given here counts.
     */
    public ExpressionUserException(final boolean isRecoverableError, final ExpressionUserException cause) {
        super(cause);
        this.isRecoverableError = isRecoverableError;
    }

    public boolean isRecoverableError() {
        return isRecoverableError;
    }
}
