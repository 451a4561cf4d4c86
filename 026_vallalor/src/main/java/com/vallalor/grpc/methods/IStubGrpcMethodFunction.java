package com.vallalor.grpc.methods;

import io.grpc.stub.AbstractStub;

/**
 * Interface used to tag a gRPC method which has regular input (request) and output (response).
 * Has one call method {@link #apply(io.grpc.stub.AbstractStub, Object)} which you must override and convert
 * it into an GrpcMethodFunction object.
 *
 * The standard lambda syntax used to generate a IGrpcMethodFunction
 * {@code BiFunction<S (what is passed as the stub), TReq (what is passed into the IGrpcMethodFunction method), TRes (output of the IGrpcMethodFunction method) > }
 */
@FunctionalInterface
public interface IStubGrpcMethodFunction<S extends AbstractStub<S>, TReq, TRes> {
    /**
     * The factory passes the interceptor-wrapped stub, so implementations must call through the
     * stub argument.
     */
    TRes apply(S stub, TReq request);
}
