/*
 * An ExpressionException that resolves its message id against the same bundle name as the user
 * exceptions, passing any params along; it is not a user exception subtype.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.exceptions.ExpressionException;

public class ExpressionIOException extends ExpressionException {

    public static final String TABLEAU_EXPRESSION_RESOURCE_BUNDLE = "tableauExpressionResourceBundle";

    public ExpressionIOException(final String errorMsgId, final Object... params) {
        super(TABLEAU_EXPRESSION_RESOURCE_BUNDLE, errorMsgId, params);
    }
}
