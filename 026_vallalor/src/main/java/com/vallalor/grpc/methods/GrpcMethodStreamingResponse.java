/*
 * Gives a server streaming call a service and method name and adapts it to other shapes. call
 * hands the request and a response observer to the wrapped IGrpcMethodStreamResponse. Each with*
 * method returns a new named wrapper around a decorator from the interface default that calls back
 * into this instance. The toFunction methods turn it into a GrpcMethodFunction from one request to
 * an iterator, a future or a single response.
 */
package com.vallalor.grpc.methods;

import com.google.common.util.concurrent.ListenableFuture;
import com.vallalor.grpc.utils.BlockingIterableStreamObserver;
import com.vallalor.grpc.utils.ByteStringIterators;
import com.vallalor.grpc.utils.SingleResponseStreamObserver;

import io.grpc.stub.StreamObserver;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Wraps a call that invokes a gRPC response streaming method. See {@link IGrpcMethodStreamResponse} for details.
 * @param <TReq> The request type of the method.
 * @param <TRes> The response type of the method.
 */
public class GrpcMethodStreamingResponse<TReq, TRes> extends NamedGrpcMethod implements
        IGrpcMethodStreamResponse<TReq, TRes>, IStreamingResponseToFunction<TReq, TRes> {
    /**
     * The stub-backed or decorated call that every call on this wrapper is forwarded to; the name
     * lives in the superclass.
     */
    private final IGrpcMethodStreamResponse<TReq, TRes> m_request;

    /**
     * Creates a GrpcMethodStreamingResponse wrapper for an underlying IGrpcMethodStreamResponse.
     *
     * @param namedMethod NamedGrpcMethod which provides the name of the method
     * @param request IGrpcMethodStreamResponse to invoke when calling {@link #call(Object, StreamObserver)}
     */
    public GrpcMethodStreamingResponse(NamedGrpcMethod namedMethod, IGrpcMethodStreamResponse<TReq, TRes> request) {
        super(namedMethod);
        m_request = request;
    }

    /**
     * Copies other, which serves as both the name source and the wrapped call.
     */
    public GrpcMethodStreamingResponse(GrpcMethodStreamingResponse other) {
        this(other, other);
    }

    @Override
    public void call(TReq request, StreamObserver<TRes> responseObserver) {
        m_request.call(request, responseObserver);
    }

    @Override
    public GrpcMethodFunction<TReq, Iterator<TRes>> toFunctionWithBlockingIteratorResponse() {
        return new GrpcMethodFunction<>(this, req -> {
            BlockingIterableStreamObserver<TRes> responseObserver = new BlockingIterableStreamObserver<>();
            // The call is started with the blocking observer before its iterator is taken, so the
            // caller reads the responses through that iterator.
            call(req, responseObserver);

            // Any BlockingStreamObserverIteratorException thrown during iteration is replaced by
            // what getCauseIfRuntimeException returns for it, as for bidi calls.
            return ByteStringIterators.transformIteratorException(responseObserver.iterator(),
                    BlockingIterableStreamObserver.BlockingStreamObserverIteratorException.class,
                    BlockingIterableStreamObserver.BlockingStreamObserverIteratorException::getCauseIfRuntimeException);
        });
    }

    @Override
    public GrpcMethodFunction<TReq, ListenableFuture<TRes>> toFunctionWithUnaryFutureResponse() {
        return new GrpcMethodFunction<>(this, req -> {
            SingleResponseStreamObserver<TRes> responseObserver = new SingleResponseStreamObserver<>();
            call(req, responseObserver);

            return responseObserver.getResponse();
        });
    }

    @Override
    public GrpcMethodFunction<TReq, TRes> toFunctionWithUnaryResponse() {
        return new GrpcMethodFunction<>(this, IStreamingResponseToFunction.super.toFunctionWithUnaryResponse());
    }

    @Override
    public <TNewReq> GrpcMethodStreamingResponse<TNewReq, TRes> withRequestTransform(Function<TNewReq, TReq> transform) {
        return new GrpcMethodStreamingResponse<>(this, IGrpcMethodStreamResponse.super.withRequestTransform(transform));
    }

    @Override
    public <TNewRes> GrpcMethodStreamingResponse<TReq, TNewRes> withResponseTransform(Function<TRes, TNewRes> transform) {
        return new GrpcMethodStreamingResponse<>(this, IGrpcMethodStreamResponse.super.withResponseTransform(transform));
    }

    /**
     * Wraps the caller's observer with StreamObservers.transformError before the call, so errors
     * reach it through errorTransform. This type has no request error transform, because the
     * request is a single value and not a stream.
     */
    @Override
    public GrpcMethodStreamingResponse<TReq, TRes> withResponseErrorTransform(Function<? super Throwable, ? extends Throwable> errorTransform) {
        return new GrpcMethodStreamingResponse<>(this, IGrpcMethodStreamResponse.super.withResponseErrorTransform(errorTransform));
    }
}
