package com.vallalor.grpc.methods;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;

/**
 * Turns a method whose responses arrive on a stream observer into a plain function, either blocking on an iterator
 * of the responses, returning a future of the single response, or blocking for the single response.
 * @param <TReq> The request type of the function.
 * @param <TRes> The response type of the method.
 */
public interface IStreamingResponseToFunction<TReq, TRes> {
    GrpcMethodFunction<TReq, Iterator<TRes>> toFunctionWithBlockingIteratorResponse();

    GrpcMethodFunction<TReq, ListenableFuture<TRes>> toFunctionWithUnaryFutureResponse();

    /**
     * Waits for the single response. A failure of the call is rethrown as it came when it is unchecked, otherwise
     * wrapped in a RuntimeException.
     */
    default IGrpcMethodFunction<TReq, TRes> toFunctionWithUnaryResponse() {
        IGrpcMethodFunction<TReq, ListenableFuture<TRes>> futureFunction = toFunctionWithUnaryFutureResponse();
        return request -> {
            try {
                return futureFunction.call(request).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
        };
    }
}
