/*
 * Expression error raised when a level-of-detail statement is not at the top level, located by its
 * source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LodStatementMustBeTopLevel extends ExpressionPropertyError
{
    public LodStatementMustBeTopLevel(@Nonnull final TableauErrorCode errorCode, final ExpressionSourceInfo expressionSourceInfo)
    {
        // No argument beyond the source info, as with the colon and FIXED variants.
        super(errorCode, expressionSourceInfo);
    }
}
