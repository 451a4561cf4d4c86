package com.vallalor.grpc.interceptors.authentication;

import com.vallalor.grpc.interceptors.status.StatusExceptionHelper;
import com.vallalor.microservices.status.service.OperationUnauthenticatedException;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.StatusRuntimeException;

import jakarta.annotation.Nonnull;

/**
 * Abstract interceptor that inspects incoming request headers, validates the request/service secret,
 * and passes the resulting {@link ISharedSecret.ValidationType} to the service via gRPC context
 */
public abstract class AbstractRequestValidatorInterceptor implements ServerInterceptor {
    /**
     * Key for the validation outcome of the request secret.
     * AppendIdentifyingHeadersServerInterceptor reads it when response headers go out, so it only
     * sees a value while this interceptor's context is current.
     */
    public static final Context.Key<ISharedSecret.ValidationType> VALIDATION_TYPE_KEY = Context.key("validationType");

    private final SecurityHelper m_securityHelper;

    /**
     * @param securityHelper security helper
     */
    protected AbstractRequestValidatorInterceptor(@Nonnull SecurityHelper securityHelper) {
        m_securityHelper = securityHelper;
    }

    /**
     * @param call              call
     * @param submittedPassword password to validate
     * @return validation type
     * @throws OperationUnauthenticatedException if validation fails
     */
    protected final <ReqT, RespT> ISharedSecret.ValidationType validate(final ServerCall<ReqT, RespT> call, String submittedPassword) {
        // Any RuntimeException from validation, a mismatch included, closes the call with an
        // unauthenticated status first. The client then gets that status even though no listener
        // is ever returned.
        try {
            return m_securityHelper.getRequestSecret().validate(submittedPassword);
        } catch (RuntimeException ex) {
            //Ask the status-helper to generate an exception
            final OperationUnauthenticatedException operationUnauthenticatedException = StatusExceptionHelper.buildOperationUnauthenticatedException(ex);
            //Extract the gRPC status exception
            final StatusRuntimeException statusRuntimeException = StatusExceptionHelper.getStatusRuntimeException(call.getMethodDescriptor().getFullMethodName(), operationUnauthenticatedException);
            //Extract any trailers
            Metadata metadata = statusRuntimeException.getTrailers();
            //If there are no trailers, create one
            if (null == metadata) {
                // close needs trailers to send, so a status exception without trailers gets an
                // empty set.
                metadata = new Metadata();
            }
            //Use the call to close with the defined status & populated trailers
            call.close(statusRuntimeException.getStatus(), metadata);

            //Throw the exception - gRPC should be done with the method call / response, server shouldn't allow this to continue.
            throw operationUnauthenticatedException;
        }
    }

    @Override
    public final <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata requestHeaders, ServerCallHandler<ReqT, RespT> next) {

        final String submittedPassword = requestHeaders.get(ServiceCredentialConstants.REQUEST_SECRET_HEADER);
        final ISharedSecret.ValidationType validationType = computeValidationType(call, submittedPassword);
        final Context contextWithValidation = Context.current().withValue(VALIDATION_TYPE_KEY, validationType);

        // Running the rest of the chain in this context makes VALIDATION_TYPE_KEY visible to later
        // interceptors and to every listener callback of the handler.
        return Contexts.interceptCall(contextWithValidation, call, requestHeaders, next);
    }

    /**
     * @param call              call
     * @param submittedPassword password to validate
     * @return validation type
     */
    protected abstract <ReqT, RespT> ISharedSecret.ValidationType computeValidationType(ServerCall<ReqT, RespT> call, String submittedPassword);
}
