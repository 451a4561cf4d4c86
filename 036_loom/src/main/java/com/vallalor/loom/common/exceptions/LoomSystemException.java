package com.vallalor.loom.common.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/** Represents an internal system error.
 */
public class LoomSystemException extends LoomException {
    /**
     * Constructs a LoomSystemException instance with {@code params} as msgParams.
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param params           Parameters to be used as msgParams for the exception message.
     */
    public LoomSystemException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Object... params) {
        // The message id comes from the runtime class, so this resolves "LoomSystemExceptionMsg"
        // unless a subclass is thrown.
        super(serverStatusInfo, bundleName, params);
    }
    
    /**
     * Constructs a LoomSystemException instance with {@code params} as msgParams.
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param cause            The exception causing this exception.
     * @param params           Parameters to be used as msgParams for the exception message.
     */
    public LoomSystemException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Throwable cause, Object...
            params) {
        // With empty params and a non-null cause, the cause's message becomes the single param.
        // Explicit params leave the cause out of the text.
        super(serverStatusInfo, bundleName, cause, params);
    }
    
}
