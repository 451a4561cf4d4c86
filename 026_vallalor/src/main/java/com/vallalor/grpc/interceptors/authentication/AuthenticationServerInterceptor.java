package com.vallalor.grpc.interceptors.authentication;

import com.vallalor.grpc.context.ClientInfo;
import com.vallalor.grpc.context.v1.ClientInfoV1Context;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.ForwardingServerCallListener;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * <H1>
 * {@link AuthenticationServerInterceptor}.
 * </H1>
 *
 * <p>
 * This class intercepts the gRPC connection and populates the client information ({@link ClientInfo})
 * into context, taken from the client certificate of the SSL session.
 * </p>
 *
 * <pre>
 * Spring Boot execution order is based on the order property.
 * </pre>
 *
 */
@Component
@Order(1)
public class AuthenticationServerInterceptor implements ServerInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationServerInterceptor.class);
    /**
     * Recorded as the caller authentication in ClientInfo for every call that carries an SSL
     * session.
     */
    public static final String AUTHENTICATION_MTLS = "MutualTLS";

    /**
     * <H1>
     * {@link AuthenticationServerInterceptor#interceptCall} - build out {@link ClientInfo} as {@link Context} variable {@link ClientInfoV1Context#CLIENT_INFO_KEY} for downstream processing.
     * </H1>
     *
     * @param call
     * @param requestHeaders
     * @param next
     * @param <ReqT>
     * @param <RespT>
     * @return listener running in the context with the client information
     */
    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata requestHeaders, ServerCallHandler<ReqT, RespT> next) {

        // get the Context from previous interceptors
        Context context = Context.current();

        // Plaintext calls keep the incoming context unchanged, so CLIENT_INFO_KEY stays unset for
        // them.
        context = getAuthenticatedIdentityFromSSL(call, context);
        // The anonymous listener adds no behaviour. The listener from Contexts.interceptCall is
        // what runs each callback inside the context holding the client information.
        return new ForwardingServerCallListener.SimpleForwardingServerCallListener<ReqT>(Contexts.interceptCall(context, call, requestHeaders, next)) {};
    }

    /**
     * <H1>
     * {@link AuthenticationServerInterceptor#getAuthenticatedIdentityFromSSL}
     * </H1>
     * <p>
     * This helper method will extract the authenticated identity from SSL session and provide the {@link ClientInfo}
     * for valid connection or throw an exception for invalid certificate.
     * </p>
     *
     * @param call
     * @param context
     * @param <ReqT>
     * @param <RespT>
     * @return
     */
    private <ReqT, RespT> Context getAuthenticatedIdentityFromSSL(ServerCall<ReqT, RespT> call, Context context) {

        try {

            // The transport sets this attribute only for TLS connections.
            SSLSession sslSession = call.getAttributes().get(Grpc.TRANSPORT_ATTR_SSL_SESSION);
            if (null != sslSession) {

                // Throws when the client sent no certificate or its certificate has no non-empty
                // DNS name.
                String callingServiceName = AuthenticationHelper.getAuthenticatedIdentityFromClient(sslSession);

                ClientInfo.Builder builder = ClientInfo.newBuilder().setCallingServiceName(callingServiceName).setCallerAuthentication(AUTHENTICATION_MTLS);

                // add the client information into context
                context = context.withValue(ClientInfoV1Context.CLIENT_INFO_KEY, builder.build());
            }

        } catch (SSLPeerUnverifiedException | CertificateException certificateException) {
            // The original exception is not attached as the cause, so only this fixed message
            // reaches the caller.
            throw new RuntimeException("Invalid certificate in SSL session.");
        }
        return context;
    }
}
