package com.vallalor.grpc.methods;

import java.util.function.Function;

/**
 * Wraps a call that invokes a gRPC method. See {@link IGrpcMethodFunction} for details.
 * @param <TReq> The request type of the method
 * @param <TRes> The response type of the method
 */
public class GrpcMethodFunction<TReq, TRes> extends NamedGrpcMethod implements IGrpcMethodFunction<TReq, TRes> {
    /**
     * The underlying IGrpcMethodFunction which is wrapped
     */
    private final IGrpcMethodFunction<TReq, TRes> m_request;

    /**
     * Creates a NamedGrpcMethod wrapper for an underlying IGrpcMethodFunction
     *
     * @param namedMethod NamedGrpcMethod which provides the name of the method
     * @param request IGrpcMethodFunction to invoke when calling {@link #call(Object)}
     */
    public GrpcMethodFunction(NamedGrpcMethod namedMethod, IGrpcMethodFunction<TReq, TRes> request) {
        super(namedMethod);
        m_request = request;
    }

    public GrpcMethodFunction(GrpcMethodFunction other) {
        this(other, other);
    }

    @Override
    public TRes call(TReq request) {
        return m_request.call(request);
    }

    @Override
    public <TNewReq> GrpcMethodFunction<TNewReq, TRes> withRequestTransform(Function<TNewReq, TReq> transform) {
        // Re-wrapped so the transformed caller keeps the service and method name used for error
        // handling.
        return new GrpcMethodFunction<>(this, IGrpcMethodFunction.super.withRequestTransform(transform));
    }

    @Override
    public <TNewRes> GrpcMethodFunction<TReq, TNewRes> withResponseTransform(Function<TRes, TNewRes> transform) {
        // Like the request transform, the result is re-wrapped to keep the name.
        return new GrpcMethodFunction<>(this, IGrpcMethodFunction.super.withResponseTransform(transform));
    }
}
