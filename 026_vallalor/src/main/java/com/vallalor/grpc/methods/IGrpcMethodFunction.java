package com.vallalor.grpc.methods;

import java.util.function.Function;

/**
 * A callable gRPC method which takes a request and returns a response.
 * @param <TReq> The request type of the method.
 * @param <TRes> The response type of the method.
 */
@FunctionalInterface
public interface IGrpcMethodFunction<TReq, TRes> extends ITransformGrpcMethod<TReq, TRes> {
    TRes call(TReq request);

    @Override
    default <TNewReq> IGrpcMethodFunction<TNewReq, TRes> withRequestTransform(Function<TNewReq, TReq> transform) {
        // The request is converted before the call.
        return req -> call(transform.apply(req));
    }

    @Override
    default <TNewRes> IGrpcMethodFunction<TReq, TNewRes> withResponseTransform(Function<TRes, TNewRes> transform) {
        // The response transform runs only if call() returns normally. Exceptions thrown by call()
        // skip it.
        return req -> transform.apply(call(req));
    }
}
