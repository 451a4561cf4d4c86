/*
 * Classifies an exception from a server flow run into a FlowProcessorErrorType and builds the node
 * error that carries it; nodeErrorDuringExecution takes its type from errorTypeOf.
 */
package com.vallalor.loom.floworchestration.errors;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.exceptions.LoomUserException;
import com.vallalor.loom.floworchestration.exceptions.CannotReadFlowFileException;
import com.vallalor.loom.floworchestration.exceptions.ExternalWriteDisabledException;
import com.vallalor.loom.floworchestration.exceptions.FailedToConnectRegistryException;
import com.vallalor.loom.floworchestration.exceptions.FailedToGetExternalWriteSettingsException;
import com.vallalor.loom.floworchestration.exceptions.FailedToRetrieveFileFromRegistryException;
import com.vallalor.loom.floworchestration.exceptions.FlowModelCompileException;
import com.vallalor.loom.floworchestration.exceptions.FlowOrchestrationConnectionException;
import com.vallalor.loom.floworchestration.exceptions.UnapprovedInputFilePathException;
import com.vallalor.loom.floworchestration.exceptions.UnapprovedOutputFilePathException;
import com.vallalor.loom.floworchestration.exceptions.WriteToDatabaseDisabledException;
import com.vallalor.loom.rest.api.Error;

import java.util.Locale;

/**
 * Turns the exceptions of a flow run on the server into the errors its run status reports.
 * Messages are in the default (server) locale.
 */
public final class FlowProcessorExceptionMapper {

    private FlowProcessorExceptionMapper() {
    }

    public static FlowProcessorErrorType errorTypeOf(Exception e) {
        // The checks run in this order and the first match wins. The specific exception classes
        // are tested before the broad LoomUserException, and anything no check matches, null
        // included, is a SYSTEM_ERROR.
        if (e instanceof CannotReadFlowFileException) {
            return FlowProcessorErrorType.FLOW_DOCUMENT_ERROR;
        }
        if (e instanceof FlowModelCompileException) {
            return FlowProcessorErrorType.FLOW_COMPILE_ERROR;
        }
        if (e instanceof ExternalWriteDisabledException || e instanceof WriteToDatabaseDisabledException
            || e instanceof UnapprovedInputFilePathException || e instanceof UnapprovedOutputFilePathException) {
            return FlowProcessorErrorType.CONFIGURATION_ERROR;
        }
        if (e instanceof FlowOrchestrationConnectionException) {
            return FlowProcessorErrorType.CONNECTION_ERROR;
        }
        if (e instanceof FailedToGetExternalWriteSettingsException || e instanceof FailedToConnectRegistryException
            || e instanceof FailedToRetrieveFileFromRegistryException) {
            return FlowProcessorErrorType.SERVICE_UNAVAILABLE;
        }
        if (e instanceof LoomUserException) {
            return FlowProcessorErrorType.USER_ERROR;
        }
        return FlowProcessorErrorType.SYSTEM_ERROR;
    }

    /** The error of the node whose execution failed with e. */
    public static Error nodeErrorDuringExecution(Exception e, String nodeId, String property) {
        String message;
        String id;
        // A LoomException gives its message in the server's default locale and its own message id.
        // Any other exception gives its raw message, with its simple class name as the id.
        if (e instanceof LoomException) {
            message = ((LoomException) e).getMessage(Locale.getDefault());
            id = ((LoomException) e).getMessageId();
        } else {
            message = e.getMessage();
            id = e.getClass().getSimpleName();
        }
        // No additional info is attached. For example, a plain IllegalStateException gives id
        // "IllegalStateException" and type SYSTEM_ERROR.
        return new FlowProcessorError(message, id, null, nodeId, property, errorTypeOf(e));
    }
}
