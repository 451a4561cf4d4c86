/*
 * Creates ManagedChannelPairs in three ways. A ready channel is wrapped with the injected client
 * interceptors, and a builder is built and used as is. A "name:port" string becomes a round-robin
 * channel on a fresh custom scheme, configured by EncryptedChannelConfigurer. extractServiceName
 * and extractPortName split that string and reject malformed input.
 */
package com.vallalor.grpc.channels;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.grpc.discovery.IServiceDiscovery;

import io.grpc.Channel;
import io.grpc.ClientInterceptor;
import io.grpc.ClientInterceptors;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class ManagedChannelPairFactory implements IManagedChannelPairFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedChannelPairFactory.class);

    private final List<ClientInterceptor> m_clientInterceptors;

    @Inject
    ManagedChannelPairFactory(List<ClientInterceptor> clientInterceptors) {
        m_clientInterceptors = clientInterceptors;
    }

    @Override
    public ManagedChannelPair create(ManagedChannelBuilder<?> managedChannelBuilder) {
        // Both halves are the same channel, so the injected interceptors are not added; any
        // interceptors must already be on the builder.
        final ManagedChannel interceptedChannel = managedChannelBuilder.build();
        return new ManagedChannelPair(interceptedChannel, interceptedChannel);
    }

    @Override
    @Deprecated
    public ManagedChannelPair create(String host, int port) {
        throw new RuntimeException("This method is not supported anymore by the library, for question ask #tab-help-coresvcs-mci");
    }

    @Override
    public ManagedChannelPair create(ManagedChannel managedChannel) {
        // Calls pass through the injected interceptors, while the unwrapped channel stays
        // available for shutdown and termination.
        final Channel interceptedChannel = ClientInterceptors.intercept(managedChannel, m_clientInterceptors);
        return new ManagedChannelPair(managedChannel, interceptedChannel);
    }

    @Override
    public ManagedChannelPair create(String serviceName) {
        return createWithServiceNameAndDiscovery(serviceName, null);
    }

    @Override
    public ManagedChannelPair createWithServiceNameAndDiscovery(String serviceName, @Nullable IServiceDiscovery serviceDiscovery) {

        String scheme = SchemeNameGenerator.incAndGet("custom");
        ManagedChannelBuilder<?> managedChannelBuilder = ManagedChannelBuilder.forTarget(scheme + ":///" + serviceName);
        try {
            // Malformed names throw IllegalArgumentException here, before any channel is built,
            // and it is not caught. A null serviceDiscovery is passed through to the configurer.
            managedChannelBuilder = new EncryptedChannelConfigurer((NettyChannelBuilder)managedChannelBuilder, extractServiceName(serviceName), scheme)
                    .serviceDiscovery(serviceDiscovery)
                    .portName(extractPortName(serviceName))
                    .build();
        } catch (IOException e) {
            LOGGER.error("Failed to load certificates & create SSLContext.", e);
            throw new RuntimeException(" Failed to load certificates & create SSLContext.", e);
        }

        // After round_robin is set, the channel goes through create(ManagedChannel), so the
        // injected interceptors are added.
        final ManagedChannel originChannel = managedChannelBuilder.defaultLoadBalancingPolicy("round_robin").build();

        return create(originChannel);
    }

    @VisibleForTesting
    @Nonnull
    String extractServiceName(@Nonnull String serviceName) throws IllegalArgumentException {
        final int dividerPos = serviceName.indexOf(':');
        if (0 <= dividerPos) {
            if (0 == serviceName.indexOf(':') || serviceName.indexOf(':') == serviceName.length() - 1) {
                throw new IllegalArgumentException("A string cannot start or end with ':', " + serviceName);
            }
            final long count = serviceName.chars().filter(ch -> ':' == ch).count();
            if (1 < count) {
                throw new IllegalArgumentException("A string cannot have multiple symbols ':', " + serviceName);
            }
            return serviceName.substring(0, dividerPos);
        }
        return serviceName;
    }

    @Nullable
    @VisibleForTesting
    String extractPortName(@Nonnull String serviceName) throws IllegalArgumentException {
        final int dividerPos = serviceName.indexOf(':');
        if (0 <= dividerPos) {
            if (0 == serviceName.indexOf(':') || serviceName.indexOf(':') == serviceName.length() - 1) {
                throw new IllegalArgumentException("A string cannot start or end with ':', " + serviceName);
            }
            final long count = serviceName.chars().filter(ch -> ':' == ch).count();
            if (1 < count) {
                throw new IllegalArgumentException("A string cannot have multiple symbols ':', " + serviceName);
            }
            return serviceName.substring(dividerPos + 1);
        }
        return null;
    }
}
