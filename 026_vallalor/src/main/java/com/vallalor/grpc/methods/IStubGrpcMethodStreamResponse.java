package com.vallalor.grpc.methods;

import io.grpc.stub.AbstractStub;
import io.grpc.stub.StreamObserver;

/**
 * Interface used to tag a gRPC method that has a single non-stream request, and its responses are streamed out.
 * Has one call method {@link #apply(AbstractStub, Object, StreamObserver)} which you must override and convert into
 * an GrpcMethodStreamingResponse object.
 *
 * The lambda syntax used to generate: GrpcMethodStreamingResponse
 * {@code TriFunction<S (what is passed as the stub), TReq (what is passed as the non-stream request), StreamObserver<TRes> (the streamed response)}
 */
@FunctionalInterface
public interface IStubGrpcMethodStreamResponse<S extends AbstractStub<S>, TReq, TRes> {
    /**
     * Implementations must call through the stub argument so the interceptor sees the call.
     */
    void apply(S stub, TReq request, StreamObserver<TRes> responses);
}
