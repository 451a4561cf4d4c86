package com.vallalor.grpc.methods;

import com.vallalor.grpc.utils.StreamObservers;

import io.grpc.stub.StreamObserver;

import java.util.function.Function;

/**
 * A callable gRPC bidi streaming method: takes a response stream and returns the request stream.
 * @param <TReq> The request type of the method.
 * @param <TRes> The response type of the method.
 */
@FunctionalInterface
public interface IGrpcMethodBidi<TReq, TRes> extends ITransformGrpcMethod<TReq, TRes> {
    StreamObserver<TReq> call(StreamObserver<TRes> responseStream);

    @Override
    default <TNewReq> IGrpcMethodBidi<TNewReq, TRes> withRequestTransform(Function<TNewReq, TReq> transform) {
        // Wraps the request observer returned by the call, so each TNewReq is converted as it is
        // sent.
        return responses -> StreamObservers.transform(call(responses), transform);
    }

    @Override
    default <TNewRes> IGrpcMethodBidi<TReq, TNewRes> withResponseTransform(Function<TRes, TNewRes> transform) {
        // Wraps the caller's response observer before the call, so each TRes is converted on
        // arrival.
        return responses -> call(StreamObservers.transform(responses, transform));
    }

    default IGrpcMethodBidi<TReq, TRes> withRequestErrorTransform(
            Function<? super Throwable, ? extends Throwable> errorTransform) {
        // Applies to errors the caller sends on the request stream, not to errors from the server.
        return responseStream -> StreamObservers.transformError(call(responseStream), errorTransform);
    }

    default IGrpcMethodBidi<TReq, TRes> withResponseErrorTransform(
            Function<? super Throwable, ? extends Throwable> errorTransform) {
        // Applies to errors delivered to the caller's response observer.
        return responses -> call(StreamObservers.transformError(responses, errorTransform));
    }
}
