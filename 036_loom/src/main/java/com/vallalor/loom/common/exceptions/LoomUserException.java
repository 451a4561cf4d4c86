package com.vallalor.loom.common.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/** Represents a problem due to a user error, either an error that is recoverable from a user request, or an error
 * that is due to incorrect usage of the API.
 */
public class LoomUserException extends LoomException {
    /**
     * Constructs a LoomUserException instance with {@code params} as msgParams.
     * This will look for the translation associated with the given message id.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param messageId        A unique identifier for the message.  This can be used to later retrieve the message
     *                         from a properties file
     * @param cause            The exception causing this exception.
     * @param params           Parameters to be used as msgParams for the exception message.
     */
    public LoomUserException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, String messageId,
            Throwable cause, Object... params) {
        // The given messageId replaces the class-derived "LoomUserExceptionMsg", so one exception
        // type can carry many messages from the same bundle.
        super(serverStatusInfo, bundleName, messageId, cause, params);
    }

    /**
     * Constructs a LoomUserException instance with {@code params} as msgParams.
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param params           Parameters to be used as msgParams for the exception message.
     */
    public LoomUserException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Object... params) {
        // The message id comes from the runtime class, giving "LoomUserExceptionMsg" for this
        // type.
        super(serverStatusInfo, bundleName, params);
    }

    /**
     * Constructs a LoomUserException instance with {@code params} as msgParams.
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param cause            The exception causing this exception.
     * @param params           Parameters to be used as msgParams for the exception message.
     */
    public LoomUserException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Throwable cause,
            Object... params) {
        // Empty params with a non-null cause make the cause the single param: its unresolved
        // ErrorMessage if it is a LoomException, otherwise its getMessage() text.
        super(serverStatusInfo, bundleName, cause, params);
    }

    /**
     * Constructs an instance of LoomUserException with a given cause and a status info.
     * The error message of the cause is reused.
     *
     * @param serverStatusInfo Status info of the new exception.
     * @param cause            A cause of the new exception.
     */
    public LoomUserException(@Nonnull ServerStatusInfo serverStatusInfo, LoomUserException cause) {
        // Reuses the cause's ErrorMessage and therefore its message id, while the status info is
        // the one given here.
        super(serverStatusInfo, cause);
    }
}
