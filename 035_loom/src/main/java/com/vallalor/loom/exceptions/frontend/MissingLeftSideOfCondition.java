package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An error resulting from not specifying the left side of the join condition
 */
public class MissingLeftSideOfCondition extends LangUserException
{
    public MissingLeftSideOfCondition(@Nonnull final ServerStatusInfo serverStatusInfo)
    {
        // No parameters: the error does not say which condition lacked its left side.
        super(serverStatusInfo, new Object[]{});
    }
}
