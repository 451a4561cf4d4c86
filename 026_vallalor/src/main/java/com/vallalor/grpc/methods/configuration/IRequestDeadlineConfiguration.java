package com.vallalor.grpc.methods.configuration;

import jakarta.annotation.Nullable;

import java.time.Duration;

/**
 * Maps a gRPC service and method to the deadline for its calls; either name may be null.
 */
public interface IRequestDeadlineConfiguration {

    /**
     * Return the timeout duration of the specified gRPC method.
     *
     * @param serviceName Service name of the gRPC call, e.g. com.vallalor.testing.BasicService
     * @param methodName  Method name of the gRPC call, e.g. SayHello
     * @return Timeout/Deadline to apply, or null if there isn't one.
     */
    @Nullable
    Duration getDeadlineDurationForMethod(@Nullable String serviceName, @Nullable String methodName);
}
