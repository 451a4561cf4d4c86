package com.vallalor.loom.common.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/** Represents an internal transient error, which may be recoverable.
 */
public class LoomTransientException extends LoomException {
    /**
     * Constructs a LoomTransientException instance with {@code params} as msgParams.
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param params           Parameters to be used as msgParams for the exception message.
     */
    public LoomTransientException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Object... params) {
        // The message id comes from the runtime class: "LoomTransientExceptionMsg" for this type,
        // and the subclass's simple name plus "Msg" otherwise.
        super(serverStatusInfo, bundleName, params);
    }
    
    /**
     * Constructs a LoomTransientException instance with {@code params} as msgParams.
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param cause            The exception causing this exception.
     * @param params           Parameters to be used as msgParams for the exception message.
     */
    public LoomTransientException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Throwable cause, Object...
            params) {
        // Empty params with a non-null cause make the cause's message the single param. Explicit
        // params leave the cause out of the text.
        super(serverStatusInfo, bundleName, cause, params);
    }
    
}
