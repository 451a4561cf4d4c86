/*
 * Checks the server's response headers against the response secret held by SecurityHelper before
 * passing them to the caller's listener. The secret is fetched from SecurityHelper on each
 * onHeaders, so a changed secret applies from the next response on. When the configured value is
 * null or empty, no header is needed and the headers pass straight through.
 */
package com.vallalor.grpc.interceptors.authentication;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

/**
 * Checks that the server answered with the expected response secret (current, pending or
 * previous). When a response secret is configured and the server's headers carry a wrong one or
 * none, the call is cancelled with UNAUTHENTICATED. With no response secret configured, nothing is
 * checked.
 */
public class ValidateServerResponseHeadersClientInterceptor implements ClientInterceptor {
    /**
     * Source of the expected response secret; it is asked on every response rather than once at
     * construction.
     */
    private final SecurityHelper m_securityHelper;

    public ValidateServerResponseHeadersClientInterceptor(SecurityHelper securityHelper) {
        m_securityHelper = securityHelper;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                               CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // Captured so the listener can cancel the call; inside the listener, this would be
                // the listener itself.
                final ClientCall<ReqT, RespT> thisCall = this;
                super.start(new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                    @Override
                    public void onHeaders(Metadata responseHeaders) {
                        ISharedSecret expected = m_securityHelper.getResponseSecret();
                        String configured = expected.get();
                        // A null or empty configured secret turns the check off entirely.
                        if (configured != null && !configured.isEmpty()) {
                            try {
                                // The header value is null when the server sent none; validate
                                // signals any mismatch by throwing.
                                expected.validate(responseHeaders.get(ServiceCredentialConstants.RESPONSE_SECRET_HEADER));
                            } catch (RuntimeException e) {
                                thisCall.cancel("Server response secret is invalid",
                                                Status.UNAUTHENTICATED.withDescription("Server response secret is invalid").asRuntimeException());
                                // Skipping super.onHeaders keeps the rejected headers from the
                                // caller; its listener sees the cancellation instead.
                                return;
                            }
                        }
                        super.onHeaders(responseHeaders);
                    }
                }, headers);
            }
        };
    }
}
