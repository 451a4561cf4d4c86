package com.vallalor.grpc.interceptors.authentication;

import io.grpc.ServerCall;

import jakarta.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Validates the request secret only if one was submitted.
 * Requests without a request secret get {@link ISharedSecret.ValidationType#NOSECRET}.
 */
@Component
public class HealthCheckRequestHeadersServerInterceptor extends AbstractRequestValidatorInterceptor {

    @Inject
    public HealthCheckRequestHeadersServerInterceptor(final SecurityHelper securityHelper) {
        super(securityHelper);
    }

    @Override
    protected <ReqT, RespT> ISharedSecret.ValidationType computeValidationType(final ServerCall<ReqT, RespT> call, final String submittedPassword) {
        if (null == submittedPassword) {
            return ISharedSecret.ValidationType.NOSECRET;
        }
        return validate(call, submittedPassword);
    }
}
