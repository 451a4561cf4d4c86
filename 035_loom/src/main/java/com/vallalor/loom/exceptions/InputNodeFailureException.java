/*
 * User exception for a failed input node. Each of its four constructors sets errorMessage, either
 * from an explicit string or from the cause's localized message. Only the first constructor uses
 * errorMessage as the message parameter; the params variants pass params to the parent instead.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class InputNodeFailureException extends LangUserException {
    public final String errorMessage;

    public InputNodeFailureException(@Nonnull ServerStatusInfo serverStatusInfo, String errorMessage) {
        super(serverStatusInfo, errorMessage);
        this.errorMessage = errorMessage;
    }

    public InputNodeFailureException(@Nonnull ServerStatusInfo serverStatusInfo, String errorMessage, Object... params) {
        super(serverStatusInfo, params);
        this.errorMessage = errorMessage;
    }

    public InputNodeFailureException(@Nonnull ServerStatusInfo serverStatusInfo, Exception cause) {
        super(serverStatusInfo, cause);
        // Dereferences cause, so it must be non-null. errorMessage can still be null if the cause
        // has no message.
        this.errorMessage = cause.getLocalizedMessage();
    }

    public InputNodeFailureException(@Nonnull ServerStatusInfo serverStatusInfo, Exception cause, Object... params) {
        super(serverStatusInfo, cause, params);
        this.errorMessage = cause.getLocalizedMessage();
    }
}
