/*
 * A fatal user error built from the status info alone.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangFatalUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception thrown when a run-to supernode specifier is invalid
 */
public class InvalidRunToSuperNodeSpecifier extends LangFatalUserException
{
    public InvalidRunToSuperNodeSpecifier(@Nonnull final ServerStatusInfo serverStatusInfo)
    {
        // No detail of the specifier reaches the superclass, so none can be formatted into the
        // report.
        super(serverStatusInfo);
    }
}
