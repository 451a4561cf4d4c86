/*
 * Wraps a failed file-output exception as a transient language exception that carries server
 * status info and reuses the wrapped exception's message, so ex must not be null.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangTransientException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class LoomFileOutputException extends LangTransientException {
    public LoomFileOutputException(@Nonnull ServerStatusInfo serverStatusInfo, Exception ex) {
        super(serverStatusInfo, ex, ex.getMessage());
    }
}
