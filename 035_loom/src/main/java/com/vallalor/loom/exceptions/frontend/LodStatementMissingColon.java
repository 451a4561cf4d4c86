/*
 * Expression error for a level-of-detail statement missing its colon, located by its source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LodStatementMissingColon extends ExpressionPropertyError
{
    public LodStatementMissingColon(@Nonnull final TableauErrorCode errorCode, final ExpressionSourceInfo expressionSourceInfo)
    {
        // Unlike the bracket variants, nothing is passed beyond the error code and source info.
        super(errorCode, expressionSourceInfo);
    }
}
