/*
 * Expression error for a level-of-detail statement missing its FIXED keyword, located by its
 * source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LodStatementMissingFixed extends ExpressionPropertyError
{
    public LodStatementMissingFixed(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expressionSourceInfo)
    {
        // Like the colon variant, no extra argument follows the source info.
        super(errorCode, expressionSourceInfo);
    }
}
