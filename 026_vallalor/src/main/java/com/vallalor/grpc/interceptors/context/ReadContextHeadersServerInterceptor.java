/*
 * Builds each served call's context by passing it through every provider in list order, each
 * reading its own header. It then runs the rest of the call inside that context, so handlers can
 * read the values.
 */
package com.vallalor.grpc.interceptors.context;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;

import java.util.List;

/**
 * Reads the context values that the caller sent in the request headers into the call's context.
 */
public class ReadContextHeadersServerInterceptor implements ServerInterceptor {
    private final List<IContextProvider> m_contextProviders;

    public ReadContextHeadersServerInterceptor(List<IContextProvider> contextProviders) {
        m_contextProviders = contextProviders;
    }

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
                                                                 ServerCallHandler<ReqT, RespT> next) {
        // Starting from the current context keeps whatever was already attached to it.
        Context context = Context.current();
        for (IContextProvider provider : m_contextProviders) {
            // Each provider receives the context returned by the one before. With an empty list
            // the context is unchanged.
            context = provider.readFromHeaders(context, headers);
        }
        // Attaches the built context around the call's listener callbacks, not only during this
        // method.
        return Contexts.interceptCall(context, call, headers, next);
    }
}
