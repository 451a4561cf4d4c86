/*
 * Gives a bidi streaming call a service and method name and adapts it to other shapes. Calls go
 * through the wrapped IGrpcMethodBidi. Each with* method returns a new named wrapper around a
 * decorator built by the interface default, which calls back into this instance, so transforms
 * stack outermost first. The toFunction methods turn the call into a GrpcMethodFunction that takes
 * an iterator of requests.
 */
package com.vallalor.grpc.methods;

import com.google.common.util.concurrent.ListenableFuture;
import com.vallalor.grpc.utils.BlockingIterableStreamObserver;
import com.vallalor.grpc.utils.ByteStringIterators;
import com.vallalor.grpc.utils.SingleResponseStreamObserver;
import com.vallalor.grpc.utils.StreamObservers;

import io.grpc.stub.StreamObserver;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Wraps a call that invokes a gRPC Bidi method. See {@link IGrpcMethodBidi} for details.
 * @param <TReq> The request type of the method
 * @param <TRes> The response type of the method
 */
public class GrpcMethodBidi<TReq, TRes> extends NamedGrpcMethod implements IGrpcMethodBidi<TReq, TRes>, IStreamingResponseToFunction<Iterator<TReq>, TRes> {
    /**
     * The underlying IGrpcMethodBidi which is wrapped
     */
    final IGrpcMethodBidi<TReq, TRes> m_request;

    /**
     * Creates a NamedGrpcMethod wrapper for an underlying IGrpcMethodBidi
     *
     * @param namedMethod NamedGrpcMethod which provides the name of the bidi method
     * @param request IGrpcMethodBidi to invoke when calling {@link #call(StreamObserver)}
     */
    public GrpcMethodBidi(NamedGrpcMethod namedMethod, IGrpcMethodBidi<TReq, TRes> request) {
        // The name is copied from namedMethod, and the full method name is read through it on
        // every request, so a name recorded only once the call runs still shows up here.
        super(namedMethod);
        m_request = request;
    }

    /**
     * Uses other both as the source of the name and as the call to wrap, giving a new object that
     * behaves like other.
     */
    public GrpcMethodBidi(GrpcMethodBidi other) {
        this(other, other);
    }

    @Override
    public StreamObserver<TReq> call(StreamObserver<TRes> responseStream) {
        return m_request.call(responseStream);
    }

    @Override
    public GrpcMethodFunction<Iterator<TReq>, Iterator<TRes>> toFunctionWithBlockingIteratorResponse() {
        return new GrpcMethodFunction<>(this, reqs -> {
            BlockingIterableStreamObserver<TRes> responseObserver = new BlockingIterableStreamObserver<>();
            // call must run before the copy because it returns the request stream that the
            // iterator's requests are written into.
            var requestStream = call(responseObserver);
            StreamObservers.copy(reqs, requestStream);

            // Any BlockingStreamObserverIteratorException raised while the iterator is read is
            // replaced by what getCauseIfRuntimeException returns for it.
            return ByteStringIterators.transformIteratorException(responseObserver.iterator(),
                    BlockingIterableStreamObserver.BlockingStreamObserverIteratorException.class,
                    BlockingIterableStreamObserver.BlockingStreamObserverIteratorException::getCauseIfRuntimeException);
        });
    }

    @Override
    public GrpcMethodFunction<Iterator<TReq>, ListenableFuture<TRes>> toFunctionWithUnaryFutureResponse() {
        return new GrpcMethodFunction<>(this, reqs -> {
            SingleResponseStreamObserver<TRes> responseObserver = new SingleResponseStreamObserver<>();
            var requestStream = call(responseObserver);
            StreamObservers.copy(reqs, requestStream);

            // The future comes from the observer, so it is completed by what the observer receives
            // rather than by this method.
            return responseObserver.getResponse();
        });
    }

    @Override
    public GrpcMethodFunction<Iterator<TReq>, TRes> toFunctionWithUnaryResponse() {
        // The interface default builds the function, and wrapping it here attaches this method's
        // name so that callers such as error handlers can read it.
        return new GrpcMethodFunction<>(this, IStreamingResponseToFunction.super.toFunctionWithUnaryResponse());
    }

    @Override
    public <TNewReq> GrpcMethodBidi<TNewReq, TRes> withRequestTransform(Function<TNewReq, TReq> transform) {
        return new GrpcMethodBidi<>(this, IGrpcMethodBidi.super.withRequestTransform(transform));
    }

    @Override
    public <TNewRes> GrpcMethodBidi<TReq, TNewRes> withResponseTransform(Function<TRes, TNewRes> transform) {
        return new GrpcMethodBidi<>(this, IGrpcMethodBidi.super.withResponseTransform(transform));
    }

    @Override
    public GrpcMethodBidi<TReq, TRes> withRequestErrorTransform(Function<? super Throwable, ? extends Throwable> errorTransform) {
        return new GrpcMethodBidi<>(this, IGrpcMethodBidi.super.withRequestErrorTransform(errorTransform));
    }

    @Override
    public GrpcMethodBidi<TReq, TRes> withResponseErrorTransform(Function<? super Throwable, ? extends Throwable> errorTransform) {
        return new GrpcMethodBidi<>(this, IGrpcMethodBidi.super.withResponseErrorTransform(errorTransform));
    }
}
