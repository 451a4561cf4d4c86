package com.vallalor.loom.lang.api.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A fatal error where the action initiated by the user cannot be completed.
 */
public class LangFatalUserException extends LangUserException {
    /**
     * Messages come from the loom-lang bundle through LangUserException; the recoverable and
     * debug-warning flags stay false.
     */
    public LangFatalUserException(@Nonnull ServerStatusInfo serverStatusInfo, Object... msgParams) {
        super(serverStatusInfo, msgParams);
    }

    public LangFatalUserException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause, Object... msgParams) {
        super(serverStatusInfo, cause, msgParams);
    }
}
