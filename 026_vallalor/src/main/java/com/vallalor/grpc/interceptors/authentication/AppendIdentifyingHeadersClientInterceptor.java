/*
 * Adds the shared request secret to the headers of every outgoing gRPC call made through a channel
 * that carries this interceptor. The secret is fetched from SecurityHelper each time a call
 * starts, not when the interceptor is built.
 */
package com.vallalor.grpc.interceptors.authentication;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

/**
 * Client side of the shared-secret handshake: sends the request secret in the
 * {@link ServiceCredentialConstants#REQUEST_SECRET_HEADER}. An unset or empty secret sends no header.
 */
public class AppendIdentifyingHeadersClientInterceptor implements ClientInterceptor {
    /**
     * Source of the request secret, queried on every call.
     */
    private final SecurityHelper m_securityHelper;

    public AppendIdentifyingHeadersClientInterceptor(SecurityHelper securityHelper) {
        m_securityHelper = securityHelper;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                               CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // Read at each call start, so a changed secret applies to the calls that start
                // after the change.
                String secret = m_securityHelper.getRequestSecret().get();
                if (secret != null && !secret.isEmpty()) {
                    headers.put(ServiceCredentialConstants.REQUEST_SECRET_HEADER, secret);
                }
                // The header has to be in place before super.start, because start is what passes
                // the headers on down the channel.
                super.start(responseListener, headers);
            }
        };
    }
}
