/*
 * Maps an exception thrown while serving an operation to a StatusRuntimeException for the caller.
 * The exception is rethrown inside a try block so the typed catch clauses act as a switch on its
 * class, and each clause picks a Status code and builds Metadata trailers. Operation and resource
 * exceptions get trailers prefilled with this factory's service name and the given operation name,
 * plus their own details. Service exceptions get trailers from buildServiceTrailers, which prefers
 * the service and operation recorded on the exception. Null details are skipped by addToTrailers,
 * and a missing error source becomes NeedsClassification.
 */
package com.vallalor.grpc.status;

import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationAbortedException;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationArgumentOutOfRangeException;
import com.vallalor.microservices.status.service.OperationCancelledException;
import com.vallalor.microservices.status.service.OperationNotImplementedException;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.microservices.status.service.OperationPreconditionFailedException;
import com.vallalor.microservices.status.service.OperationUnauthenticatedException;
import com.vallalor.microservices.status.service.ResourceAlreadyExistsException;
import com.vallalor.microservices.status.service.ResourceExhaustedException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceDataLossException;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.vallalor.microservices.status.service.StatusException;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Converts exceptions raised by a service into {@link StatusRuntimeException}s carrying the matching
 * {@link Status} code and trailers identifying the service and operation.
 */
public class StatusServerFactory {
    /**
     * Logs skipped null trailer values at debug level, and logs the full exception at error level
     * for the ClientException and catch-all cases.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusServerFactory.class);

    /**
     * Extract an error payload from an exception and create a {@link StatusRuntimeException} with the corresponding
     * error {@link Status} code and payload.
     *
     * @param operationName the name of the operation that failed
     * @param original the {@link java.lang.Throwable} to extract the payload from, this is likely a subclass
     *                 of {@link com.vallalor.microservices.status.service.StatusException}.
     * @return the matching {@link StatusRuntimeException} of the provided {@link java.lang.Throwable}.
     */
    public StatusRuntimeException getProtoException(String operationName, Throwable original) {

        // These prefilled trailers are used by the operation and resource cases and by the
        // catch-all case. The service cases and the ClientException case build their own trailers
        // instead.
        Metadata trailers =  new Metadata();
        addToTrailers(trailers, StatusAttributeKey.SERVICE_NAME, m_serviceName);
        addToTrailers(trailers, StatusAttributeKey.OPERATION_NAME, operationName);
        try {
            // Rethrowing lets Java's catch matching pick the handler by exception class. Because
            // the last clause catches Throwable and every clause returns, the method returns a
            // status exception and does not let the exception escape.
            throw original;

        } catch (OperationAbortedException e) {
            // ABORTED carries the id of the resource involved, if there is one, plus the error
            // source header value.
            addToTrailers(trailers, StatusAttributeKey.RESOURCE_ID, e.getResourceId());
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.ABORTED
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        }  catch (OperationArgumentInvalidException e) {
            // INVALID_ARGUMENT is the richest case: it names the offending attribute, the
            // resource, and a validation code, and each one is added only when it is non-null.
            addToTrailers(trailers, StatusAttributeKey.ATTRIBUTE_NAME, e.getAttributeName());
            addToTrailers(trailers, StatusAttributeKey.RESOURCE_ID, e.getResourceId());
            addToTrailers(trailers, StatusAttributeKey.VALIDATION_CODE, e.getValidationCode());
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.INVALID_ARGUMENT
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (OperationArgumentOutOfRangeException e) {
            // OUT_OF_RANGE reports the attribute together with its allowed bounds as strings, so
            // the caller can see both limits next to the resource id.
            addToTrailers(trailers, StatusAttributeKey.ATTRIBUTE_NAME, e.getAttributeName());
            addToTrailers(trailers, StatusAttributeKey.RANGE_MAX, e.getRangeMax());
            addToTrailers(trailers, StatusAttributeKey.RANGE_MIN, e.getRangeMin());
            addToTrailers(trailers, StatusAttributeKey.RESOURCE_ID, e.getResourceId());
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.OUT_OF_RANGE
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (OperationCancelledException e) {
            // CANCELLED adds the resource id and error source only.
            addToTrailers(trailers, StatusAttributeKey.RESOURCE_ID, e.getResourceId());
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.CANCELLED
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (OperationNotImplementedException e) {
            // The not-implemented, permission-denied, unauthenticated and resource-exhausted cases
            // add no detail beyond the error source.
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.UNIMPLEMENTED
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (OperationPermissionDeniedException e) {
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.PERMISSION_DENIED
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (OperationPreconditionFailedException e) {
            // FAILED_PRECONDITION pairs the resource id with a validation code describing which
            // check failed.
            addToTrailers(trailers, StatusAttributeKey.RESOURCE_ID, e.getResourceId());
            addToTrailers(trailers, StatusAttributeKey.VALIDATION_CODE, e.getValidationCode());
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.FAILED_PRECONDITION
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (OperationUnauthenticatedException e) {
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.UNAUTHENTICATED
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (ResourceAlreadyExistsException e) {
            // ALREADY_EXISTS and NOT_FOUND both identify the resource through RESOURCE_ID.
            addToTrailers(trailers, StatusAttributeKey.RESOURCE_ID, e.getResourceId());
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.ALREADY_EXISTS
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (ResourceExhaustedException e) {
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.RESOURCE_EXHAUSTED
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (ResourceNotFoundException e) {
            addToTrailers(trailers, StatusAttributeKey.RESOURCE_ID, e.getResourceId());
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.NOT_FOUND
                    .withDescription(e.getMessage())
                    .asRuntimeException(trailers);

        } catch (ServiceDataLossException e) {
            // Service-level failures may come from another service further down the call chain. So
            // the service and operation names come from the exception when it has them, replacing
            // the prefilled trailers.
            Metadata dataLossTrailers =  buildServiceTrailers(operationName, e);
            addToTrailers(dataLossTrailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.DATA_LOSS
                    .withDescription(e.getMessage())
                    .asRuntimeException(dataLossTrailers);

        } catch (ServiceDeadlineExceededException e) {
            // DEADLINE_EXCEEDED uses the same origin-aware trailers as the other service cases.
            Metadata timeOutTrailers =  buildServiceTrailers(operationName, e);
            addToTrailers(timeOutTrailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.DEADLINE_EXCEEDED
                    .withDescription(e.getMessage())
                    .asRuntimeException(timeOutTrailers);

        } catch (ServiceInternalErrorException e) {
            // INTERNAL for a service exception keeps the exception's message as the description,
            // unlike the ClientException case below.
            Metadata internalTrailers =  buildServiceTrailers(operationName, e);
            addToTrailers(internalTrailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.INTERNAL
                    .withDescription(e.getMessage())
                    .asRuntimeException(internalTrailers);

        } catch (ServiceUnavailableException e) {
            Metadata unavailableTrailers =  buildServiceTrailers(operationName, e);
            addToTrailers(unavailableTrailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.UNAVAILABLE
                    .withDescription(e.getMessage())
                    .asRuntimeException(unavailableTrailers);

        } catch (ServiceUnknownErrorException e) {

            // UNKNOWN here still carries the origin-aware trailers, while the catch-all UNKNOWN
            // below uses the prefilled ones.
            Metadata unknownTrailers =  buildServiceTrailers(operationName, e);
            addToTrailers(unknownTrailers, StatusAttributeKey.ERROR_SOURCE, getErrorSource(e.getErrorSource()));

            return Status.UNKNOWN
                    .withDescription(e.getMessage())
                    .asRuntimeException(unknownTrailers);

        } catch (ClientException e) {
            // report a ClientException as 'internal' rather than 'unknown' and leave additional information
            // out of the response to the calling operation. Fully log the exception however.
            LOGGER.error("Neglected ClientException will be reported to the caller as INTERNAL error", e);
            // Fresh trailers are built so that nothing taken from the ClientException reaches the
            // caller; only this service and operation are named.
            Metadata uncaughtTrailers =  new Metadata();
            uncaughtTrailers.put(StatusAttributeKey.SERVICE_NAME, m_serviceName);
            uncaughtTrailers.put(StatusAttributeKey.OPERATION_NAME, operationName);
            // The error source is always System here, whatever the exception holds.
            addToTrailers(uncaughtTrailers, StatusAttributeKey.ERROR_SOURCE, ErrorSource.System.getHeaderValue());

            // The description is a fixed text, so the ClientException message is not passed on;
            // the full detail exists only in the error log above.
            return Status.INTERNAL
                    .withDescription("Failed to handle error in call to remote service")
                    .asRuntimeException(uncaughtTrailers);
        } catch (Throwable e) {
            // everything thrown that isn't a known exception is reported as UNKNOWN
            LOGGER.error("Uncaught exception will be reported to the caller with UNKNOWN status", e);
            // Unrecognised exceptions have no error source of their own, so System is recorded.
            addToTrailers(trailers, StatusAttributeKey.ERROR_SOURCE, ErrorSource.System.getHeaderValue());

            // Unlike the other cases, the original exception is attached as the cause of the
            // returned exception.
            return Status.UNKNOWN
                .withDescription(e.getMessage())
                .withCause(e)
                .asRuntimeException(trailers);
        }
    }

    /**
     * Chooses which service and operation a service exception is reported against. If the
     * exception has no service name, the callee's name and the given operation are used, even if
     * the exception has an operation name. If it has a service name but no operation name, the
     * given operation is used only when the service equals this factory's service; otherwise the
     * operation becomes "UnreportedOperation". If both are present, both are kept as they are.
     */
    private Metadata buildServiceTrailers(String operationName, StatusException original) {
        Metadata trailers =  new Metadata();
        String trailerServiceName = original.getServiceName();
        String trailerOperationName = original.getOperationName();

        if ((null == trailerServiceName) || (trailerServiceName.isEmpty())) {
            // additional data not defined for this exception, fill it in from callee
            trailerServiceName = m_serviceName;
            trailerOperationName = operationName;
        } else {
            // service name was provided, make sure operation name was too, or else assume it was the callee's
            if ((null == trailerOperationName) || (trailerOperationName.isEmpty())) {

                // Example: a factory for service A handling operation op. An exception naming
                // service A with no operation gives A/op, while one naming service B with no
                // operation gives B/UnreportedOperation.
                if (trailerServiceName.equals(m_serviceName)) {
                    trailerOperationName = operationName;
                } else {
                    trailerOperationName = "UnreportedOperation";
                }

            }
        }
        // These are written with put rather than addToTrailers, so no null check is applied here.
        trailers.put(StatusAttributeKey.SERVICE_NAME, trailerServiceName);
        trailers.put(StatusAttributeKey.OPERATION_NAME, trailerOperationName);
        return trailers;
    }

    /**
     * Null values are logged at debug level and left out, so a missing detail simply leaves its
     * key absent from the trailers.
     */
    private void addToTrailers(Metadata trailers, Metadata.Key<String> key, String value) {
        if (null == value) {
            LOGGER.debug("Null value provided for trailer key {}", key);
        } else {
            trailers.put(key, value);
        }
    }

    /**
     * A null error source maps to the NeedsClassification header value, so every case that calls
     * this method puts some error source in the trailers.
     */
    private String getErrorSource(ErrorSource errorSource) {
        if (null != errorSource) {
            return errorSource.getHeaderValue();
        }
        return ErrorSource.NeedsClassification.getHeaderValue();
    }

    /**
     * The name of the service this factory reports for. It is used in the prefilled trailers and
     * compared against exception service names in buildServiceTrailers.
     */
    private final String m_serviceName;

    public StatusServerFactory(String serviceName) {
        // The name is stored as given and used for every call to getProtoException.
        m_serviceName = serviceName;
    }
}
