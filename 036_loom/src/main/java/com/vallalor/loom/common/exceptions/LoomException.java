package com.vallalor.loom.common.exceptions;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.telemetry.LoomEmitter;
import com.vallalor.loom.common.telemetry.LtApprovedString;
import com.vallalor.loom.common.telemetry.LtEventPayloadEntry;
import com.vallalor.loom.common.telemetry.LtEventType;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Represents a Loom exception, which has a lookup id for localized message text.  It always provides an error
 * message in the English locale, but can provide a localized message given a specified locale.
 * Base for the following exceptions:
 *      - {@link LoomSystemException}
 *      - {@link LoomTransientException}
 *      - {@link LoomUserException}
 *
 * Specifying a cause when instantiating any of these exceptions allows the cause to be viewed later through the
 * java {@link #getCause()} interface.
 *
 * Every instance emits an ExceptionCreated telemetry event when constructed.
 *
 * @see TableauStatusCode,
 TableauErrorCode,
 TableauErrorSource
 */
public class LoomException extends Exception implements IStatusException {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoomException.class);
    /**
     * An internationalized, localizable error message.
     */
    public final ErrorMessage errorMessage;
    /**
     * Never null after construction, because every constructor routes it through
     * ensureServerStatusInfo.
     */
    private ServerStatusInfo serverStatusInfo;

    /**
     * Constructs a LoomException instance with {@code objects} as /params.
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param params           The objects to be used as /params.
     */
    public LoomException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Object... params) {
        // errorMessage must be assigned before ensureServerStatusInfo, because its warning logs
        // this exception and that reads getMessage(). getMessageId() is resolved on the runtime
        // class, so a subclass override runs here before the subclass's own fields are set.
        this.errorMessage = new ErrorMessage(new I18nString(bundleName, getMessageId()), params);
        this.serverStatusInfo = ensureServerStatusInfo(serverStatusInfo);
        // Must follow the status assignment, since the telemetry payload reads serverStatusInfo.
        logTelemetry();
    }

    /**
     * Constructs a LoomException instance with {@code objects} as /params and a cause.
     *<p>
     * This will look for the translation associated with the caller's exception class.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param cause            The exception causing this exception.
     * @param params           Parameters to be used as /params for the exception message.  Can be empty to create a
     *                         message that wraps the cause's message.
     */
    public LoomException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, Throwable cause, Object... params) {
        super(cause);
        // With no explicit params, the cause becomes the single param: a LoomException's
        // unresolved ErrorMessage, otherwise its getMessage() text, which may be null. Explicit
        // params leave the cause out of the message. A null params array throws
        // NullPointerException here.
        if ((params.length == 0) && (cause != null)) {
            if (cause instanceof LoomException) {
                params = new Object[] {((LoomException) cause).errorMessage};
            } else {
                params = new Object[] {cause.getMessage()};
            }
        }
        this.errorMessage = new ErrorMessage(new I18nString(bundleName, getMessageId()), params);
        this.serverStatusInfo = ensureServerStatusInfo(serverStatusInfo);
        logTelemetry();
    }

    /**
     * Constructs a LoomException instance that reuses the error message of a cause.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param cause            The LoomException instance causing this instance.
     */
    public LoomException(@Nonnull ServerStatusInfo serverStatusInfo, LoomException cause) {
        super(cause);
        // Shares the cause's ErrorMessage instance, so the message id is the cause's, not one
        // derived from this class.
        this.errorMessage = cause.errorMessage;
        this.serverStatusInfo = ensureServerStatusInfo(serverStatusInfo);
        logTelemetry();
    }

    /**
     * Constructs a LoomException instance with {@code objects} as /params and a cause.
     *<p>
     * This is for callers who want a message different from their exception class name.
     *
     * @param serverStatusInfo The server status info (error code and source) for this error.
     * @param bundleName       The name of the resource bundle containing the string to format.
     * @param stringId         The key to lookup the string.
     * @param cause            The exception causing this exception.
     * @param params           Parameters to be used as /params for the exception message.  Can be empty to create a
     *                         message that wraps the cause's message.
     */
    public LoomException(@Nonnull ServerStatusInfo serverStatusInfo, String bundleName, String stringId, Throwable cause, Object... params) {
        super(cause);
        if ((params.length == 0) && (cause != null)) {
            if (cause instanceof LoomException) {
                params = new Object[] {((LoomException) cause).errorMessage};
            } else {
                params = new Object[] {cause.getMessage()};
            }
        }
        // Uses the given stringId instead of the class-derived id.
        this.errorMessage = new ErrorMessage(new I18nString(bundleName, stringId), params);
        this.serverStatusInfo = ensureServerStatusInfo(serverStatusInfo);
        logTelemetry();
    }

    /**
     * The messageId is derived from the name of the class
     * @return The messageId
     */
    public String getMessageId() {
        // Uses the runtime class. For example, LoomUserException gives "LoomUserExceptionMsg", and
        // subclasses get their own id without overriding.
        return this.getClass().getSimpleName() + "Msg";
    }

    /**
     * This method overrides the {@link Throwable#getMessage} and returns a {@link Locale#US} translated {@link LoomException} message.
     */
    @Override
    public String getMessage() {
        // Always US English, whatever the caller's locale.
        return errorMessage.getLocString(Locale.US);
    }

    /**
     * This method is similar to {@link Throwable#getMessage()} but takes a locale.
     *
     * @param locale Locale of the error message.
     * @return Localized error Message.
     */
    public String getMessage(Locale locale) {
        return errorMessage.getLocString(locale);
    }

    /**
     * Returns the error message without resolving it.
     *
     * @return The unresolved error message.
     */
    public ErrorMessage getUnresolvedErrorMessage() {
        return errorMessage;
    }

    /**
     * A map containing additional information about the exception.
     *
     * @return additional information about the exception, or null if there is none
     */
    @Nullable
    public Map<String, String> additionalInformation() {
        // The default has none, and subclasses may override.
        return null;
    }

    /**
     * Retrieves the server status error information
     *
     * @return The server status error information.
     */
    @Nonnull
    public ServerStatusInfo getServerStatusInfo() {
        // Never returns null. The field is already non-null, so the fallback path does not run
        // here.
        return ensureServerStatusInfo(serverStatusInfo);
    }

    /**
     * Validates the server status error information.  If we get a null value, return an "unknown error" value to avoid
     * a null reference.  Log loudly about it, because this is a dev error.
     *
     * @param serverStatusInfo The server status info to check.
     * @return A non-null version of the serverStatusInfo, falling back to a NeedsClassification value.
     */
    private ServerStatusInfo ensureServerStatusInfo(ServerStatusInfo serverStatusInfo) {
        if (serverStatusInfo != null) {
            return serverStatusInfo;
        }

        // this is the last argument and has no placeholder, so SLF4J logs it as the throwable,
        // with its stack trace.
        LOGGER.warn(
                "A LoomException was instantiated with null ServerStatusInfo, it must be fixed.",
                this
        );

        // Fixed fallback status, built fresh on each call.
        return new ServerStatusInfo(
                new TableauErrorCode(546984410),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN
        );
    }

    private void logTelemetry() {
        // Runs once from each constructor, so every instance emits its own event, including one
        // that only wraps another LoomException.
        LoomEmitter.getInstance().emit(LtEventType.ExceptionCreated, ImmutableList.of(
                new LtEventPayloadEntry("exceptionName", LtApprovedString.GetExeptionName(this.getClass().getSimpleName())),
                new LtEventPayloadEntry("tableauErrorCode", LtApprovedString.GetExeptionName(serverStatusInfo.getTableauErrorCode().toString())),
                new LtEventPayloadEntry("tableauErrorSource", LtApprovedString.GetExeptionName(serverStatusInfo.getTableauErrorSource().toString())),
                new LtEventPayloadEntry("tableauStatusCode", LtApprovedString.GetExeptionName(serverStatusInfo.getTableauStatusCode().toString()))
        ), null);
    }

}
