/*
 * Expression error raised when level-of-detail expressions are nested, located by its source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LodStatementNestedExpressionsNotSupported extends ExpressionPropertyError
{
    public LodStatementNestedExpressionsNotSupported(@Nonnull final TableauErrorCode errorCode, final ExpressionSourceInfo expressionSourceInfo)
    {
        // No argument beyond the source info, so the message cannot quote the nested part.
        super(errorCode, expressionSourceInfo);
    }
}
