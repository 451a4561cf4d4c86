/*
 * Expression error for a place where a function call was expected; it adds no state and passes
 * only the error code and source info to ExpressionPropertyError.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class ExpectedFuncallExpression extends ExpressionPropertyError {
    public ExpectedFuncallExpression(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expressionSourceInfo) {
        super(errorCode, expressionSourceInfo);
    }
}
