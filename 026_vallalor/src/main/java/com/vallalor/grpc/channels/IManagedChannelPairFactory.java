package com.vallalor.grpc.channels;

import com.vallalor.grpc.discovery.IServiceDiscovery;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import jakarta.annotation.Nullable;

/**
 * A pair keeps the origin ManagedChannel for lifecycle and a possibly intercepted Channel for
 * calls.
 */
public interface IManagedChannelPairFactory {
    ManagedChannelPair create(ManagedChannelBuilder<?> managedChannelBuilder);
    ManagedChannelPair create(String host, int port);

    /**
     * Creates a plaintext channel for the Columbo web app.
     * @param host origin host
     * @param port origin port
     * @return ManagedChannelPair
     */
    default ManagedChannelPair createChannelForColumbo(String host, int port) {
        // The channel is built without interceptors; create(ManagedChannel) then wraps it with the
        // implementation's interceptors.
        final ManagedChannelBuilder<?> managedChannelBuilder = ManagedChannelBuilder.forAddress(host, port).usePlaintext();
        final ManagedChannel originChannel = managedChannelBuilder.build();
        return create(originChannel);
    }

    /**
     * The given channel stays the lifecycle owner; only the returned intercepted channel carries
     * interceptors.
     */
    ManagedChannelPair create(ManagedChannel managedChannel);

    /**
     * Creates a managed channel using service discovery of the host.
     * The port is extracted based on the specific format.
     * A scheme "custom" will be assigned to the host by the library
     *
     * @param serviceName name of the service and port in the format HOST:PORT (e.g., "something-service:23")
     * @return a new ManagedChannelPair instance
     */
    ManagedChannelPair create(String serviceName);

    /**
     * Creates a managed channel using service discovery of the host.
     * The port is extracted based on the specific format.
     * A scheme "custom" will be assigned to the host by the library
     *
     * @param serviceName name of the service and port in the format HOST:PORT (e.g., "something-service:23")
     * @param serviceDiscovery an instance of {@link IServiceDiscovery}
     * @return a new ManagedChannelPair instance
     */
    ManagedChannelPair createWithServiceNameAndDiscovery(String serviceName, @Nullable IServiceDiscovery serviceDiscovery);
}
