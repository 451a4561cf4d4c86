/*
 * Expression error for a level-of-detail statement lacking both braces, located by its source
 * info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LodStatementMissingBrackets extends ExpressionPropertyError
{
    public LodStatementMissingBrackets(@Nonnull final TableauErrorCode errorCode, final ExpressionSourceInfo expressionSourceInfo)
    {
        // The literal "{}" is the one extra argument, where the left and right bracket variants
        // pass "{" and "}".
        super(errorCode, expressionSourceInfo, "{}");
    }
}
