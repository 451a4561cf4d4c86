package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An error resulting from a column that is being used as the right key in the join condition not existing in the right
 * hand 'side' of the join.
 */
public class InvalidRightConditionColumn extends LangUserException
{
    public InvalidRightConditionColumn(@Nonnull final ServerStatusInfo serverStatusInfo, final String joinCondition, final String columnName)
    {
        // Same parameter order as the left-side error: the condition first, then the missing
        // column name.
        super(serverStatusInfo, new Object[]{joinCondition, columnName});
    }
}
