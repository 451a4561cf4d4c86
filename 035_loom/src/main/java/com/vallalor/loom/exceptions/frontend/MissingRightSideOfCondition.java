package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An error resulting from not specifying the right side of the join condition
 */
public class MissingRightSideOfCondition extends LangUserException
{
    public MissingRightSideOfCondition(@Nonnull final ServerStatusInfo serverStatusInfo)
    {
        // Mirror of the left-side error, also with no parameters naming the condition.
        super(serverStatusInfo, new Object[]{});
    }
}
