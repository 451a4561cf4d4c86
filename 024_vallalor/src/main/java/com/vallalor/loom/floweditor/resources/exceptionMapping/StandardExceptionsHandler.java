/*
 * Extends ResponseEntityExceptionHandler so that Spring MVC's own request exceptions arrive in
 * handleExceptionInternal, where their body is swapped for a localized generic message. The
 * remaining handlers map IllegalArgumentException to 400, LoomException to the status in its
 * server status info, runtime exceptions to their root LoomException when there is one, and any
 * other Exception to 500. Each of these handlers logs full details through logExceptionDetails,
 * while the client only gets a bundle message or a sanitized exception message plus a universal
 * id. The @Order value places this advice after the more specific handlers.
 */
package com.vallalor.loom.floweditor.resources.exceptionMapping;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptionMapping.ErrorOrders;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.RestErrorMsg;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Maps standard and otherwise unhandled exceptions to localized REST error responses
 */
@ControllerAdvice
@Order(ErrorOrders.GENERIC_HANDLERS) // Basically a waterfall, should get "last dibs" for any exceptions still enroute to HTTP responses
public class StandardExceptionsHandler extends ResponseEntityExceptionHandler {
    /**
     * Package-private so that code in this package can build the same bundle lookups.
     */
    static final String ERRORS_BUNDLE = "loomFlowEditorResourceBundle";

    private static final Logger logger = LoggerFactory.getLogger(StandardExceptionsHandler.class);

    private final ErrorSanitizer errorSanitizer;

    @Autowired
    public StandardExceptionsHandler(ErrorSanitizer errorSanitizer) {
        this.errorSanitizer = errorSanitizer;
    }

    /**
     * Log all details in the exception to allow debugging based on logs
     */
    @VisibleForTesting
    protected void logExceptionDetails(Exception ex) {
        // Writes one error entry holding the message, the root cause's message, and the root cause
        // stack trace joined with newlines.
        logger.error(String.format("Cause: %s; Root Cause: %s\n%s", ex.getMessage(), ExceptionUtils.getRootCauseMessage(ex),
            String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))));
    }

    /**
     * Chooses the message by status class alone: for example 415 maps to InvalidInputError and 503
     * to UnknownServiceError, so the client never sees Spring's default error body.
     */
    @Override
    protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers,
                                                             HttpStatusCode status, WebRequest request) {
        // Replace the body of standard Spring MVC error responses with a localized message
        I18nString localizedString;
        if (status.is4xxClientError()) {
            localizedString = new I18nString(ERRORS_BUNDLE, "InvalidInputError");
        } else {
            localizedString = new I18nString(ERRORS_BUNDLE, "UnknownServiceError");
        }
        String message = localizedString.getMessage(request.getLocale());
        var restBody = new RestErrorMsg(message, localizedString.getUniversalId());
        // Delegating to super keeps the headers and status Spring already computed for this
        // exception.
        return super.handleExceptionInternal(ex, restBody, headers, status, request);
    }

    /**
     * Validation and 400 Errors
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<RestErrorMsg> handleBadRequest(IllegalArgumentException ex, WebRequest request) {
        // The exception's own message is only logged; the client gets the fixed InvalidInputError
        // text.
        logExceptionDetails(ex);
        I18nString localizedString = new I18nString(ERRORS_BUNDLE, "InvalidInputError");
        String message = localizedString.getMessage(request.getLocale());
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new RestErrorMsg(message, localizedString.getUniversalId()));
    }

    /**
     * Catch-all for exceptions extending from LoomException
     */
    @ExceptionHandler(LoomException.class)
    public ResponseEntity<RestErrorMsg> handleLoomException(LoomException ex, WebRequest request) {
        logExceptionDetails(ex);
        // Unlike the bundle-only handlers, this text comes from the exception, which is why it
        // passes through the sanitizer.
        String message = errorSanitizer.sanitize(ex.getMessage(request.getLocale()), request.getLocale());
        ServerStatusInfo serverStatusInfo = ex.getServerStatusInfo();
        // With no status info there is no status to send, so the generic 500 path is used, and it
        // logs the details a second time.
        if (serverStatusInfo == null) {
            // We have a fallback for when we don't have serverstatusinfo
            return handleUnknownException(ex, request);
        }

        // Both the status and the universal id come from the exception itself.
        return ResponseEntity.status(serverStatusInfo.getHttpStatusCode())
            .body(new RestErrorMsg(message, ex.getUnresolvedErrorMessage().locMessage.getUniversalId()));
    }

    @ExceptionHandler(TableauRuntimeException.class)
    public ResponseEntity<RestErrorMsg> handleTableauRuntimeException(TableauRuntimeException ex,
                                                                      WebRequest request) {
        logExceptionDetails(ex);
        // The root cause is checked first, so a LoomException wrapped at any depth keeps its own
        // status and message.
        Throwable rootException = ExceptionUtils.getRootCause(ex);
        if (rootException instanceof LoomException) {
            return handleLoomException((LoomException)rootException, request);
        }

        // Otherwise the status comes from this exception's own status info, and the body carries
        // only the generic message.
        ServerStatusInfo serverStatusInfo = ex.getServerStatusInfo();
        I18nString localizedString = new I18nString(ERRORS_BUNDLE, "UnknownServiceError");
        String message = localizedString.getMessage(request.getLocale());
        return ResponseEntity.status(serverStatusInfo.getHttpStatusCode())
                .body(new RestErrorMsg(message, localizedString.getUniversalId()));
    }

    /**
     * This should be the handler of last resort. It must show no details of the exception to the client, only log details for debugging.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<RestErrorMsg> handleUnknownException(Exception ex, WebRequest request) {
        // Only the generic UnknownServiceError text and its id are sent, with status 500; the
        // details go to the log alone.
        logExceptionDetails(ex);
        I18nString localizedString = new I18nString(ERRORS_BUNDLE, "UnknownServiceError");
        String message = localizedString.getMessage(request.getLocale());
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .body(new RestErrorMsg(message, localizedString.getUniversalId()));
    }

}
