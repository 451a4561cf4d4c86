package com.vallalor.grpc.channels;

import io.grpc.Channel;
import io.grpc.ManagedChannelBuilder;

import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * One open channel per service, created on first use and reused by every client of that service. A channel found
 * unavailable is closed and dropped, so the next request opens a new one. Channels made from a caller's own channel
 * builder are kept apart from the discovered ones.
 */
@Service
public class ChannelCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelCache.class);

    private final IManagedChannelPairFactory m_channelPairFactory;
    private final Map<String, ManagedChannelPair> m_channels = new ConcurrentHashMap<>();
    private final Map<String, ManagedChannelPair> m_builderChannels = new ConcurrentHashMap<>();

    @Inject
    public ChannelCache(IManagedChannelPairFactory channelPairFactory) {
        m_channelPairFactory = channelPairFactory;
    }

    /** The cached channel to the service, opened through service discovery when there is none. */
    public Channel getNativeChannel(String serviceName) {
        return getOrCreateChannel(serviceName, false);
    }

    /**
     * The cached channel to the service; with {@code forceNew} an open one is closed first and a new one made.
     */
    public Channel getOrCreateChannel(String serviceName, boolean forceNew) {
        if (forceNew) {
            shutdown(m_channels.remove(serviceName));
        }
        return m_channels.computeIfAbsent(serviceName, m_channelPairFactory::create).getInterceptedChannel();
    }

    /** The cached channel to the service made from {@code channelBuilder}, built on first use. */
    public Channel getOrCreateChannel(String serviceName, ManagedChannelBuilder<?> channelBuilder) {
        return m_builderChannels.computeIfAbsent(serviceName, name -> m_channelPairFactory.create(channelBuilder))
            .getInterceptedChannel();
    }

    /** Closes and drops the service's channel if it is still the one given; a newer channel stays. */
    public void closeChannel(String serviceName, Channel channel) {
        for (Map<String, ManagedChannelPair> channels : java.util.List.of(m_channels, m_builderChannels)) {
            ManagedChannelPair pair = channels.get(serviceName);
            if (null != pair && pair.getInterceptedChannel() == channel && channels.remove(serviceName, pair)) {
                shutdown(pair);
            }
        }
    }

    @PreDestroy
    public void closeAll() {
        m_channels.values().forEach(this::shutdown);
        m_builderChannels.values().forEach(this::shutdown);
        m_channels.clear();
        m_builderChannels.clear();
    }

    private void shutdown(ManagedChannelPair pair) {
        if (null == pair || pair.isShutdown()) {
            return;
        }
        pair.shutdown();
        try {
            pair.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.warn("Interrupted while closing a channel", e);
        }
    }
}
