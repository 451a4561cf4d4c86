/*
 * Reports a field name in an expression that cannot be resolved; the name is the only message
 * parameter, and NodePropertyError's default makes the error recoverable.
 */
package com.vallalor.loom.lang.api.exceptions.frontend;

import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class UnknownFieldInExpression extends ExpressionPropertyError {
    public final String fieldName;

    public UnknownFieldInExpression(@Nonnull TableauErrorCode errorCode,
                                    ExpressionSourceInfo expressionSourceInfo,
                                    String fieldName) {
        super(errorCode, expressionSourceInfo, fieldName);
        this.fieldName = fieldName;
    }
}
