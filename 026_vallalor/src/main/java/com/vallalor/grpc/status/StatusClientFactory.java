/*
 * Turns a StatusRuntimeException from a remote call into a ClientException subtype chosen by the
 * gRPC status code. getTableauException reads the status description, the error source and the
 * resource id, using an empty Metadata when the exception has no trailers. It logs the failure at
 * debug level, then picks a builder in a switch. Only codes that carry details add more trailer
 * values. Every branch finishes with the same message, error source and cause, so the original
 * exception stays reachable as the cause.
 */
package com.vallalor.grpc.status;

import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.client.RemoteDataLossException;
import com.vallalor.microservices.status.client.RemoteDeadlineExceededException;
import com.vallalor.microservices.status.client.RemoteInternalErrorException;
import com.vallalor.microservices.status.client.RemoteOperationAbortedException;
import com.vallalor.microservices.status.client.RemoteOperationArgumentInvalidException;
import com.vallalor.microservices.status.client.RemoteOperationArgumentOutOfRangeException;
import com.vallalor.microservices.status.client.RemoteOperationCancelledException;
import com.vallalor.microservices.status.client.RemoteOperationNotImplementedException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.vallalor.microservices.status.client.RemoteOperationPreconditionFailedException;
import com.vallalor.microservices.status.client.RemoteOperationUnauthenticatedException;
import com.vallalor.microservices.status.client.RemoteResourceAlreadyExistsException;
import com.vallalor.microservices.status.client.RemoteResourceExhaustedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.client.RemoteUnavailableException;
import com.vallalor.microservices.status.client.RemoteUnknownErrorException;
import com.vallalor.microservices.status.service.ErrorSource;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of StatusServerFactory: turns a {@link StatusRuntimeException} received from a
 * remote service into the matching {@link ClientException}, with the details the server put in
 * the trailers (resource id, attribute name, validation code, range, error source).
 */
public class StatusClientFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusClientFactory.class);

    /**
     * Appears only in the debug log line.
     */
    private final String m_clientName;

    /**
     * @param clientName the calling client or service, named in the log line of each conversion
     */
    public StatusClientFactory(String clientName) {
        m_clientName = clientName;
    }

    /**
     * Builds and returns the exception rather than throwing it. For example, NOT_FOUND with a
     * resource-id trailer gives a RemoteResourceNotFoundException holding that id and the original
     * exception as cause.
     */
    public RuntimeException getTableauException(StatusRuntimeException exception, String operationName) {
        Status status = exception.getStatus();
        // The empty Metadata returns null for every key, so the reads below need no null check on
        // the trailers.
        Metadata trailers = exception.getTrailers() == null ? new Metadata() : exception.getTrailers();
        // The description may be null.
        String message = status.getDescription();
        // Resolved before the switch because every branch passes it to the builder.
        ErrorSource errorSource = getErrorSource(trailers.get(StatusAttributeKey.ERROR_SOURCE));
        String resourceId = trailers.get(StatusAttributeKey.RESOURCE_ID);
        LOGGER.debug("{} {} failed remotely in {} with {}", m_clientName, operationName,
                     trailers.get(StatusAttributeKey.SERVICE_NAME), status);

        ClientException.Builder<?> builder;
        switch (status.getCode()) {
            case ABORTED:
                builder = new RemoteOperationAbortedException.Builder();
                break;
            case INVALID_ARGUMENT:
                // Invalid-argument errors carry the offending attribute, the resource and the
                // validation code from the trailers.
                builder = new RemoteOperationArgumentInvalidException.Builder()
                        .withAttributeName(trailers.get(StatusAttributeKey.ATTRIBUTE_NAME))
                        .withResourceId(resourceId)
                        .withValidationCode(trailers.get(StatusAttributeKey.VALIDATION_CODE));
                break;
            case OUT_OF_RANGE:
                // The range bounds are passed on as the trailer strings, unparsed.
                builder = new RemoteOperationArgumentOutOfRangeException.Builder()
                        .withAttributeName(trailers.get(StatusAttributeKey.ATTRIBUTE_NAME))
                        .withRangeMax(trailers.get(StatusAttributeKey.RANGE_MAX))
                        .withRangeMin(trailers.get(StatusAttributeKey.RANGE_MIN))
                        .withResourceId(resourceId);
                break;
            case CANCELLED:
                builder = new RemoteOperationCancelledException.Builder().withResourceId(resourceId);
                break;
            case UNIMPLEMENTED:
                builder = new RemoteOperationNotImplementedException.Builder();
                break;
            case PERMISSION_DENIED:
                builder = new RemoteOperationPermissionDeniedException.Builder();
                break;
            case FAILED_PRECONDITION:
                // Precondition failures keep the resource and validation code but no attribute
                // name.
                builder = new RemoteOperationPreconditionFailedException.Builder()
                        .withResourceId(resourceId)
                        .withValidationCode(trailers.get(StatusAttributeKey.VALIDATION_CODE));
                break;
            case UNAUTHENTICATED:
                builder = new RemoteOperationUnauthenticatedException.Builder();
                break;
            case ALREADY_EXISTS:
                builder = new RemoteResourceAlreadyExistsException.Builder().withResourceId(resourceId);
                break;
            case RESOURCE_EXHAUSTED:
                builder = new RemoteResourceExhaustedException.Builder();
                break;
            case NOT_FOUND:
                builder = new RemoteResourceNotFoundException.Builder().withResourceId(resourceId);
                break;
            case DATA_LOSS:
                builder = new RemoteDataLossException.Builder();
                break;
            case DEADLINE_EXCEEDED:
                builder = new RemoteDeadlineExceededException.Builder();
                break;
            case INTERNAL:
                builder = new RemoteInternalErrorException.Builder();
                break;
            case UNAVAILABLE:
                builder = new RemoteUnavailableException.Builder();
                break;
            // Of the gRPC codes, only OK and UNKNOWN reach this branch; both become an
            // unknown-error exception.
            default:
                builder = new RemoteUnknownErrorException.Builder();
                break;
        }
        // The StatusRuntimeException is kept as cause, so its status and trailers stay reachable
        // from the thrown exception.
        return builder.withMessage(message).withErrorSource(errorSource).withCause(exception).build();
    }

    /** Unknown or missing header values give null, so the exception keeps its default source. */
    private static ErrorSource getErrorSource(String headerValue) {
        // Linear scan over the enum's values. headerValue is the argument of equals, and
        // String.equals returns false for null, so a missing header ends the loop with null.
        for (ErrorSource source : ErrorSource.values()) {
            if (source.getHeaderValue().equals(headerValue)) {
                return source;
            }
        }
        return null;
    }
}
