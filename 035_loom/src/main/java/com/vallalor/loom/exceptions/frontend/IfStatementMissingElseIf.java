/*
 * Expression error for an if statement missing an elseif; it adds no state and passes only the
 * error code and source info to ExpressionPropertyError.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class IfStatementMissingElseIf extends ExpressionPropertyError {
    public IfStatementMissingElseIf(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expressionSourceInfo) {
        super(errorCode, expressionSourceInfo);
    }
}
