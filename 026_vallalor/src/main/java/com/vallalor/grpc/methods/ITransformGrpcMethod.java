/*
 * Supplies request and response transform hooks that the gRPC method interfaces override to return
 * their own types.
 */
package com.vallalor.grpc.methods;

import java.util.function.Function;

public interface ITransformGrpcMethod<TReq, TRes> {
    /**
     * Reached only by types that do not override it.
     */
    default <TNewReq> ITransformGrpcMethod<TNewReq, TRes> withRequestTransform(Function<TNewReq, TReq> transform) {
        throw new UnsupportedOperationException("Method is not implemented");
    }

    default <TNewRes> ITransformGrpcMethod<TReq, TNewRes> withResponseTransform(Function<TRes, TNewRes> transform) {
        throw new UnsupportedOperationException("Method is not implemented");
    }
}
