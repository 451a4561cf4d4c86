package com.vallalor.grpc.methods;

import io.grpc.stub.AbstractStub;
import io.grpc.stub.StreamObserver;

/**
 * Interface used to tag a gRPC method (that takes in a requestStream they output a responseStream.
 * Has one call method {@link #apply(AbstractStub, StreamObserver)} which you must override and convert into
 * an GrpcMethodBidi object.
 *
 * Produced from the following lamda syntax:
 * {@code BiFunction<SvcStub, StreamObserver<TRes>, StreamObserver<TReq>> }
 */
@FunctionalInterface
public interface IStubGrpcMethodBidi<S extends AbstractStub<S>, TReq, TRes> {
    /**
     * The factory passes a stub wrapped with its own interceptor, not the stub it was given.
     */
    StreamObserver<TReq> apply(S stub, StreamObserver<TRes> responseStream);
}
