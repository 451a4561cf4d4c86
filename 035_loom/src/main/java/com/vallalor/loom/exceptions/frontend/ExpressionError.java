/*
 * Node property error that holds the text of an expression that failed.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class ExpressionError extends NodePropertyError {
    String expression;

    public ExpressionError(@Nonnull TableauErrorCode errorCode, String property, String expression) {
        // Unlike the sibling errors here, this calls the superclass constructor without the
        // boolean flag.
        super(errorCode, property, expression);
        this.expression = expression;
    }
}
