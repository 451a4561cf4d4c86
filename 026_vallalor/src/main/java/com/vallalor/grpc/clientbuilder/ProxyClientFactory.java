/*
 * A Spring service that creates a new ProxyClient and proxy for every createClient call. All
 * clients it makes share the injected channel cache and interceptor list, which are used only by
 * clients that need a channel of their own.
 */
package com.vallalor.grpc.clientbuilder;

import com.vallalor.grpc.channels.ChannelCache;

import io.grpc.ClientInterceptor;

import jakarta.inject.Inject;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Makes the clients of {@link GrpcRemotableService} interfaces; they share the application's channel cache and
 * client interceptors.
 */
@Service
public class ProxyClientFactory {
    private final ChannelCache m_channelCache;
    private final List<ClientInterceptor> m_clientInterceptors;

    /**
     * Spring injects every ClientInterceptor bean as the list.
     */
    @Inject
    public ProxyClientFactory(ChannelCache channelCache, List<ClientInterceptor> clientInterceptors) {
        m_channelCache = channelCache;
        m_clientInterceptors = clientInterceptors;
    }

    /**
     * Bare Parameters set no channel options, so the client always uses the shared channel cache.
     */
    public <ClientInterface> ClientInterface createClient(Class<ClientInterface> clientInterfaceClass) {
        return createClient(new ProxyClient.Parameters<>(clientInterfaceClass));
    }

    /**
     * Nothing is cached: each call rebinds every interface method, and errors from the ProxyClient
     * constructor reach the caller.
     */
    public <ClientInterface> ClientInterface createClient(ProxyClient.Parameters<ClientInterface> parameters) {
        return new ProxyClient<>(parameters, m_channelCache, m_clientInterceptors).createProxy();
    }
}
