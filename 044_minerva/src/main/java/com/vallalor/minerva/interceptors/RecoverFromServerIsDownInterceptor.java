package com.vallalor.minerva.interceptors;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

import org.slf4j.MDC;

/**
 * Tells the server that a call retries a request whose server went down, so that it may rebuild
 * the session instead of failing it. Transient.retry sets the MDC entry {@link #key} to "true" for
 * the first call after such a failure; this interceptor then sends it as the header of that name.
 */
public class RecoverFromServerIsDownInterceptor implements ClientInterceptor
{
    public static final String key = "recover-from-server-is-down";

    private static final Metadata.Key<String> HEADER = Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER);

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next)
    {
        // Read on the calling thread, where the MDC entry was set.
        final String recover = MDC.get(key);
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions))
        {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers)
            {
                if ("true".equals(recover))
                {
                    headers.put(HEADER, "true");
                }
                super.start(responseListener, headers);
            }
        };
    }
}
