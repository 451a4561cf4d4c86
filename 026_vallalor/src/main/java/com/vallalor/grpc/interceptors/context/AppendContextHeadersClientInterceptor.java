package com.vallalor.grpc.interceptors.context;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.Context;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

import java.util.List;

/**
 * Writes the context values of the calling thread's gRPC {@link Context} into the request headers.
 */
public class AppendContextHeadersClientInterceptor implements ClientInterceptor {
    private final List<IContextProvider> m_contextProviders;

    public AppendContextHeadersClientInterceptor(List<IContextProvider> contextProviders) {
        m_contextProviders = contextProviders;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                               CallOptions callOptions, Channel next) {
        // The context is taken when the call is created, on the caller's thread.
        final Context context = Context.current();
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                for (IContextProvider provider : m_contextProviders) {
                    provider.writeToHeaders(context, headers);
                }
                super.start(responseListener, headers);
            }
        };
    }
}
