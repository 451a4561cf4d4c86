package com.vallalor.grpc.methods.configuration;

/**
 * Holds only the key; the Spring binding treats an unset key as false.
 */
public class CloseChannelOnFailureConfiguration {

    /**
     * Configuration key for whether a gRPC channel should be closed when a call on it fails.
     * <br> see: {@link com.vallalor.grpc.methods.spring.GrpcRequestExecutorSpringConfiguration#channelGrpcMethodFactory}
     */
    public static final String CLOSE_CHANNEL_ON_FAILURE_CONFIG = "grpc.closeChannelOnFailure";
}
