/*
 * Wraps a LoomException that stopped the frontend compile. The exception is kept as criticalError
 * and is also passed to LangUserException.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrontendCompileAborted extends LangUserException {
    public final LoomException criticalError;

    private static Logger logger = LoggerFactory.getLogger(FrontendCompileAborted.class);

    public FrontendCompileAborted(@Nonnull ServerStatusInfo serverStatusInfo, LoomException criticalError) {
        super(serverStatusInfo, criticalError);
        this.criticalError = criticalError;

        // Logs at warn level with the critical error on every construction, even when the
        // exception is never thrown.
        logger.warn("FrontendCompileAborted", criticalError);
    }
}
