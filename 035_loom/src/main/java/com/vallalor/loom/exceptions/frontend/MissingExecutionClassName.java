package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception corresponding to there not being an execution class name provided for a function call.
 */
public class MissingExecutionClassName extends LangUserException {

    public MissingExecutionClassName(@Nonnull final ServerStatusInfo serverStatusInfo) {
        // An explicit empty array is passed, so the error carries no message parameters.
        super(serverStatusInfo, new Object[]{});
    }
}
