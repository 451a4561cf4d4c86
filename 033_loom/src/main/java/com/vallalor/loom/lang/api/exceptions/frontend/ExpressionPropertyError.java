package com.vallalor.loom.lang.api.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * Uses the ExpressionSourceInfo's property name as the node property, so expressionSourceInfo must
 * be non-null; getPropertyName is called before the field is set.
 */
public abstract class ExpressionPropertyError extends NodePropertyError
{
    /* Whatever node or other object contains a property throwing the ExpressionPropertyError */
    private final ExpressionSourceInfo expressionSourceInfo;

    public ExpressionPropertyError(@Nonnull TableauErrorCode errorCode,
                                   ExpressionSourceInfo expressionSourceInfo,
                                   Object... msgParams) {
        super(errorCode, expressionSourceInfo.getPropertyName(), msgParams);
        this.expressionSourceInfo = expressionSourceInfo;
    }

    /**
     * Construct a UserError whose 'cause' is another UserError.
     *
     * @param errorCode the error code for the ExpressionPropertyError
     * @param expressionSourceInfo the ExpressionSourceInfo to associate this error with.
     * @param exception The cause of this exception
     */
    public ExpressionPropertyError(@Nonnull TableauErrorCode errorCode,
                                   ExpressionSourceInfo expressionSourceInfo,
                                   LangUserException exception) {
        // Because the cause is typed LangUserException, this call picks NodePropertyError's
        // cause-wrapping constructor rather than the Throwable one.
        super(errorCode, exception, expressionSourceInfo.getPropertyName());
        this.expressionSourceInfo = expressionSourceInfo;
    }

    public ExpressionSourceInfo getExpressionSourceInfo() {
        return expressionSourceInfo;
    }
}
