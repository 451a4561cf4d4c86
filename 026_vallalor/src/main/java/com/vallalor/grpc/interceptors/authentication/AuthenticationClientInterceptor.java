/*
 * Wraps each outgoing call so that, when the server's response headers arrive, the call's TLS
 * session is checked for a verified server identity before the headers reach the caller's
 * listener. The wrapped call's start installs a forwarding listener. Its onHeaders reads the SSL
 * session from the call's attributes and asks AuthenticationHelper for the identity. It then
 * either logs the identity at debug level or cancels the call. When the call has no SSL session,
 * the headers pass through unchecked.
 */
package com.vallalor.grpc.interceptors.authentication;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of mutual TLS: when the call runs over TLS, the server's identity is taken from its
 * certificate when its headers arrive; a certificate without a valid identity cancels the call.
 * Plaintext calls pass unchanged.
 */
public class AuthenticationClientInterceptor implements ClientInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationClientInterceptor.class);

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                               CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // The outer call is kept in a variable because inside the anonymous listener
                // below, this refers to the listener, while the attributes and cancel belong to
                // the call.
                final ClientCall<ReqT, RespT> thisCall = this;
                super.start(new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                    @Override
                    public void onHeaders(Metadata responseHeaders) {
                        // The session is null when the transport is not TLS, which is how
                        // plaintext calls skip the identity check.
                        SSLSession sslSession = thisCall.getAttributes().get(Grpc.TRANSPORT_ATTR_SSL_SESSION);
                        if (sslSession != null) {
                            try {
                                String identity = AuthenticationHelper.getAuthenticatedIdentityFromServer(sslSession);
                                LOGGER.debug("{} answered by {}", method.getFullMethodName(), identity);
                            } catch (SSLPeerUnverifiedException | CertificateException e) {
                                // Cancelling with UNAUTHENTICATED makes the caller's listener
                                // close with that status instead of seeing these headers.
                                thisCall.cancel("Invalid server certificate",
                                                Status.UNAUTHENTICATED.withDescription("Invalid server certificate").asRuntimeException());
                                // Returning here skips super.onHeaders, so headers from a rejected
                                // server never reach the caller.
                                return;
                            }
                        }
                        // Reached for plaintext calls and for verified servers alike.
                        super.onHeaders(responseHeaders);
                    }
                }, headers);
            }
        };
    }
}
