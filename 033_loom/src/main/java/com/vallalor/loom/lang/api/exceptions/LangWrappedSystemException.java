package com.vallalor.loom.lang.api.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A system exception that carries the message of the error it wraps.
 */
public class LangWrappedSystemException extends LangSystemException {
    public final String errorMsg;

    /**
     * errorMsg is kept only in the field; it is not one of the message parameters passed to the
     * superclass.
     */
    public LangWrappedSystemException(@Nonnull ServerStatusInfo serverStatusInfo, String errorMsg, Object... msgParams) {
        super(serverStatusInfo, msgParams);
        this.errorMsg = errorMsg;
    }
}
