package com.vallalor.loom.rest.api;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.lang.api.NodePath;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the errors a client sees, in its locale and with their messages sanitized.
 */
public final class ErrorInfoCreator {

    public static final ErrorInfo EMPTY_ERRORS = new ErrorInfo(ImmutableList.of(), ImmutableMap.of(), ImmutableMap.of());

    private ErrorInfoCreator() {
    }

    /**
     * The errors of a status: its general error message (if any) first, then the general errors
     * it already holds; the node errors as held; and as executed node errors the errors that the
     * outputs reported while running.
     */
    public static ErrorInfo create(Status status, Locale locale, ErrorSanitizer errorSanitizer) {
        ErrorInfo held = status.errorInfo != null ? status.errorInfo : EMPTY_ERRORS;
        ImmutableList.Builder<Error> generalErrors = ImmutableList.builder();
        if (status.errorMessage != null) {
            generalErrors.add(errorFromErrorMessage(status.errorMessage, locale, errorSanitizer));
        }
        if (held.generalErrors != null) {
            generalErrors.addAll(held.generalErrors);
        }
        Map<String, NodeError[]> executedNodeErrors = new LinkedHashMap<>();
        if (held.executedNodeErrors != null) {
            executedNodeErrors.putAll(held.executedNodeErrors);
        }
        if (status.outputRowCounts != null && status.outputRowCounts.outputRowCounts != null) {
            status.outputRowCounts.outputRowCounts.forEach((nodeId, rowCount) -> {
                List<Error> errors = rowCount.errors;
                if (errors != null && !errors.isEmpty()) {
                    executedNodeErrors.put(nodeId, errors.stream()
                        .filter(NodeError.class::isInstance)
                        .toArray(NodeError[]::new));
                }
            });
        }
        return new ErrorInfo(generalErrors.build(),
            held.nodeErrors != null ? held.nodeErrors : ImmutableMap.of(),
            ImmutableMap.copyOf(executedNodeErrors));
    }

    /** A general error with the message in the locale; its id is the message's universal id. */
    public static Error errorFromErrorMessage(ErrorMessage errorMessage, Locale locale, ErrorSanitizer errorSanitizer) {
        String message = errorSanitizer.sanitize(errorMessage.locMessage.getMessage(locale, errorMessage.getParams()), locale);
        return new LoomSystemError(message, errorMessage.locMessage.getUniversalId(), null);
    }

    /** The error of a node whose execution failed with the exception. */
    public static Error nodeErrorFromFlowExecutionException(NodePath nodePath, LoomException exception, Locale locale,
                                                            ErrorSanitizer errorSanitizer) {
        String message = errorSanitizer.sanitize(exception.getMessage(locale), locale);
        return new NodeExecutionError(message, exception.getMessageId(), null, nodePath.getNodeId());
    }
}
