package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An error resulting from a column that is being used as the left key in the join condition not existing in the left
 * hand 'side' of the join.
 */
public class InvalidLeftConditionColumn extends LangUserException
{
    public InvalidLeftConditionColumn(@Nonnull final ServerStatusInfo serverStatusInfo, final String joinCondition, final String columnName)
    {
        // Parameters go in as condition, then column name, the same order the right-side
        // counterpart uses.
        super(serverStatusInfo, new Object[]{joinCondition, columnName});
    }
}
