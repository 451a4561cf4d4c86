/*
 * Expression error for a level-of-detail statement missing its closing brace, located by its
 * source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LodStatementMissingRightBracket extends ExpressionPropertyError
{
    public LodStatementMissingRightBracket(@Nonnull final TableauErrorCode errorCode, final ExpressionSourceInfo expressionSourceInfo)
    {
        // Passes only "}", mirroring the "{" of the left bracket variant and the "{}" of the
        // variant for both.
        super(errorCode, expressionSourceInfo, "}");
    }
}
