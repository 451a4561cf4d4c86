package com.vallalor.grpc.interceptors.context;

import io.grpc.Context;
import io.grpc.Metadata;

/**
 * One value carried between services in a request header and held in the gRPC {@link Context}
 * while the call runs.
 */
public interface IContextProvider {
    /**
     * Server side: returns the context with the header's value added, or the context unchanged if
     * the header is absent.
     */
    Context readFromHeaders(Context context, Metadata headers);

    /**
     * Client side: writes the context's value into the request headers, if the context holds one.
     */
    void writeToHeaders(Context context, Metadata headers);
}
