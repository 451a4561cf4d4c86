/*
 * Expression error for a level-of-detail statement missing its opening brace, located by its
 * source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LodStatementMissingLeftBracket extends ExpressionPropertyError
{
    public LodStatementMissingLeftBracket(@Nonnull final TableauErrorCode errorCode, final ExpressionSourceInfo expressionSourceInfo)
    {
        // Passes only "{", where the variant for both braces missing passes "{}".
        super(errorCode, expressionSourceInfo, "{");
    }
}
