package com.vallalor.loom.common.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauRuntimeException;

import javax.annotation.Nonnull;

/**
 * Wraps a Loom exception so that it can be thrown without being declared.
 * The error code is set by the creator of the {@link LoomRuntimeException}; the error source and status code are
 * taken from the wrapped exception.
 */
public class LoomRuntimeException extends TableauRuntimeException {
    /**
     * Constructs an {@link LoomRuntimeException} instance with {@code errorCode} and wrapping
     * {@code wrappedException}.
     *
     * @param errorCode        The error code to associate with this error.  This overrides any error codes from the
     *                         wrapped exception.
     * @param wrappedException The exception to wrap.
     */
    public LoomRuntimeException(@Nonnull TableauErrorCode errorCode, LoomException wrappedException) {
        // Only the error code comes from the caller. The wrapped exception's status is never null,
        // so its source and status code are always available. A null wrappedException throws
        // NullPointerException here.
        super(new ServerStatusInfo(
                errorCode,
                wrappedException.getServerStatusInfo().getTableauErrorSource(),
                wrappedException.getServerStatusInfo().getTableauStatusCode()),
                wrappedException
        );
    }

    /**
     * A shortcut to retrieve the actual exception being wrapped.
     *
     * @return The wrapped exception.
     */
    public LoomException getWrappedException() {
        // Relies on the wrapped exception being the cause handed to the superclass constructor.
        return (LoomException) this.getCause();
    }
}
