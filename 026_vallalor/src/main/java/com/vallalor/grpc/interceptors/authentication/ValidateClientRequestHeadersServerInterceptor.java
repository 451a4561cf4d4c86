/*
 * Makes a request secret mandatory by sending every submitted value, including a missing one,
 * through the shared validation in its base class.
 */
package com.vallalor.grpc.interceptors.authentication;

import io.grpc.ServerCall;

import jakarta.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Enforce credential requirements on every request.
 * Client must send the {@link ServiceCredentialConstants#REQUEST_SECRET_HEADER}
 */
@Component
public class ValidateClientRequestHeadersServerInterceptor extends AbstractRequestValidatorInterceptor {

    @Inject
    public ValidateClientRequestHeadersServerInterceptor(final SecurityHelper securityHelper) {
        super(securityHelper);
    }

    @Override
    protected <ReqT, RespT> ISharedSecret.ValidationType computeValidationType(final ServerCall<ReqT, RespT> call, final String submittedPassword) {
        return validate(call, submittedPassword);
    }
}
