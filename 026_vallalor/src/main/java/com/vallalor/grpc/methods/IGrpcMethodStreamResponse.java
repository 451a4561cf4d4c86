package com.vallalor.grpc.methods;

import com.vallalor.grpc.utils.StreamObservers;

import io.grpc.stub.StreamObserver;

import java.util.function.Function;

/**
 * A callable gRPC method which takes a single request and streams its responses to an observer.
 * @param <TReq> The request type of the method.
 * @param <TRes> The response type of the method.
 */
@FunctionalInterface
public interface IGrpcMethodStreamResponse<TReq, TRes> extends ITransformGrpcMethod<TReq, TRes> {
    void call(TReq request, StreamObserver<TRes> responses);

    @Override
    default <TNewReq> IGrpcMethodStreamResponse<TNewReq, TRes> withRequestTransform(Function<TNewReq, TReq> transform) {
        // The single request is converted once, before the call.
        return (request, responses) -> call(transform.apply(request), responses);
    }

    @Override
    default <TNewRes> IGrpcMethodStreamResponse<TReq, TNewRes> withResponseTransform(Function<TRes, TNewRes> transform) {
        // Each streamed response is converted before it reaches the caller's observer.
        return (request, responses) -> call(request, StreamObservers.transform(responses, transform));
    }

    /**
     * There is no request error transform, because the request is a single value rather than a
     * stream.
     */
    default IGrpcMethodStreamResponse<TReq, TRes> withResponseErrorTransform(
            Function<? super Throwable, ? extends Throwable> errorTransform) {
        return (request, responses) -> call(request, StreamObservers.transformError(responses, errorTransform));
    }
}
