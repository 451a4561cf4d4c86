package com.vallalor.grpc.interceptors.status;

import com.vallalor.grpc.interceptors.logging.ServiceNameHelper;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationUnauthenticatedException;
import com.vallalor.microservices.status.service.StatusException;

import io.grpc.StatusRuntimeException;

/**
 * Helper class to provide utility for server side status proto creation
 */
public class StatusExceptionHelper {

    /**
     * Returns a StatusRuntimeException with appropriate trailers
     *
     * @param methodName      The method that is reporting the Status Exception
     * @param statusException The status exception
     * @return The StatusRuntimeException with appropriate trailers
     */
    public static StatusRuntimeException getStatusRuntimeException(String methodName, StatusException statusException) {
        // The service name is resolved and a new factory is built on every call, so the result
        // follows the current MDC or environment.
        String serviceName = ServiceNameHelper.getServiceNameFromMDCOrEnv();
        StatusServerFactory statusServerFactory = new StatusServerFactory(serviceName);
        return statusServerFactory.getProtoException(methodName, statusException);
    }

    /**
     *
     * @param exception The exception that was thrown in the method. OPERATION_UNAUTHENTICATED_EXCEPTION is always
     *                  unauthenticated, but set the error source appropriately if firmly categorized.
     * @return An exception to throw that is guaranteed to be mapped to an Unauthenticated grpc error code,
     * and that can be used by calling services to map to an HTTP status code.
     */
    public static OperationUnauthenticatedException buildOperationUnauthenticatedException(RuntimeException exception) {
        OperationUnauthenticatedException.Builder oueBuilder = new OperationUnauthenticatedException.Builder()
                .withMessage(exception.getMessage());
        // Only IllegalStateException, including its subclasses, is marked as a System error; every
        // other exception is attributed to the Client. The message is copied as-is and may be
        // null.
        if (exception instanceof IllegalStateException) {
            oueBuilder.withErrorSource(ErrorSource.System);
        } else {
            oueBuilder.withErrorSource(ErrorSource.Client);
        }
        return oueBuilder.build();
    }
}
