package com.vallalor.grpc.methods;

import io.grpc.Channel;
import io.grpc.stub.AbstractStub;

/**
 * Creates a stub for a channel.
 */
@FunctionalInterface
public interface IStubProvider<S extends AbstractStub<S>> {
    /**
     * Builds a stub of type S for the given channel.
     */
    public S apply(Channel channel);
}
