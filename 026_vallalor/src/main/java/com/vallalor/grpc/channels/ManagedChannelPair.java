package com.vallalor.grpc.channels;

import com.google.common.base.Preconditions;

import io.grpc.Channel;
import io.grpc.ManagedChannel;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the channel that owns the connection apart from the channel clients call through; both
 * must be non-null, and lifecycle calls go only to the origin.
 */
public class ManagedChannelPair {
    private ManagedChannel m_originChannel;

    /** Clients should use this channel */
    private Channel m_interceptedChannel;

    ManagedChannelPair(ManagedChannel originChannel, Channel interceptedChannel) {
        m_originChannel = Preconditions.checkNotNull(originChannel);
        m_interceptedChannel = Preconditions.checkNotNull(interceptedChannel);
    }

    public Channel getInterceptedChannel() {
        return m_interceptedChannel;
    }

    /**
     * Package-private lifecycle methods, so only code in this package can shut the channel down or
     * wait on it.
     */
    void shutdown() {
        m_originChannel.shutdown();
    }

    boolean isShutdown() {
        return m_originChannel.isShutdown();
    }

    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return m_originChannel.awaitTermination(timeout, unit);
    }

}
