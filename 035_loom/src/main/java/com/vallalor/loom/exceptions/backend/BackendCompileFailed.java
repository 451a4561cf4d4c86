/*
 * Wraps a LoomException as the cause of a new exception. No message arguments are supplied, so
 * only the wrapped exception adds detail.
 */
package com.vallalor.loom.exceptions.backend;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class BackendCompileFailed extends LangSystemException {
    public BackendCompileFailed(@Nonnull final ServerStatusInfo serverStatusInfo,
                                LoomException e) {
        // The empty array means the message takes no parameters. Any detail about the failure
        // comes from the cause e.
        super(serverStatusInfo,
                e,
                new Object[0]);
    }
}
