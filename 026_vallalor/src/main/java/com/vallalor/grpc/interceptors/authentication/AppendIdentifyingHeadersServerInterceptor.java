/*
 * Adds the response secret header to each call, choosing which response secret to send from the
 * validation type that a request validator interceptor stored in the gRPC context. The choice is
 * made when headers are sent, so that context value must already be in place by then.
 */
package com.vallalor.grpc.interceptors.authentication;

import io.grpc.ForwardingServerCall;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;

import jakarta.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Interceptor reads the validation type of the request secret from the context
 * and writes the matching {@link ServiceCredentialConstants#RESPONSE_SECRET_HEADER}
 */
@Component
public class AppendIdentifyingHeadersServerInterceptor implements ServerInterceptor {
    private final SecurityHelper m_securityHelper;

    @Inject
    public AppendIdentifyingHeadersServerInterceptor(final SecurityHelper securityHelper) {
        m_securityHelper = securityHelper;
    }

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(final ServerCall<ReqT, RespT> call, final Metadata requestHeaders, final ServerCallHandler<ReqT, RespT> next) {

        // Wrapping the call, not the listener, lets the header be added at the moment response
        // headers go out.
        return next.startCall(new ForwardingServerCall.SimpleForwardingServerCall<ReqT, RespT>(call) {
            @Override
            public void sendHeaders(final Metadata responseHeaders) {

                final ISharedSecret responseSecret = m_securityHelper.getResponseSecret();
                final ISharedSecret.ValidationType validationType = AbstractRequestValidatorInterceptor.VALIDATION_TYPE_KEY.get();
                if (validationType != ISharedSecret.ValidationType.NOSECRET) {
                    final String responseString;
                    if (validationType == ISharedSecret.ValidationType.PENDING) {
                        responseString = responseSecret.getPending();
                    }
                    else if (validationType == ISharedSecret.ValidationType.PREVIOUS) {
                        responseString = responseSecret.getPrevious();
                    }
                    else {
                        responseString = responseSecret.get();
                    }
                    // Null or empty secrets are skipped so no empty header is sent.
                    if (null != responseString && !responseString.isEmpty()) {
                        responseHeaders.put(ServiceCredentialConstants.RESPONSE_SECRET_HEADER, responseString);
                    }
                }

                super.sendHeaders(responseHeaders);
            }
        }, requestHeaders);
    }
}
