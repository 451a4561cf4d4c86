/*
 * Configures a Netty channel builder for one service. build installs, unless the scheme is dns, a
 * resolver provider that turns the service's discovered instances into addresses, and then chooses
 * TLS or plaintext. The fluent setters must run before build, because build reads the fields once
 * and the provider keeps its own copies of the scheme, service, port name and discovery. Each
 * resolution asks discovery again, on start and on every refresh, and reports either the full list
 * of instances or UNAVAILABLE.
 */
package com.vallalor.grpc.channels;

import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.grpc.discovery.ServiceDiscoveryProvider;

import io.grpc.EquivalentAddressGroup;
import io.grpc.ManagedChannelBuilder;
import io.grpc.NameResolver;
import io.grpc.NameResolverProvider;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finishes a channel builder whose target is {@code <scheme>:///<service>}: sets on it a name resolver for the
 * (per-channel) scheme that finds the service's instances through service discovery, and sets the transport to TLS
 * with the given SSL context, or to plaintext when there is none. A "dns" scheme keeps gRPC's own resolver.
 */
public class EncryptedChannelConfigurer {
    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptedChannelConfigurer.class);
    private static final String DNS_SCHEME = "dns";

    private final NettyChannelBuilder m_channelBuilder;
    private final String m_serviceName;
    private final String m_scheme;
    /**
     * Optional settings that stay null unless a setter supplies them: a null SSL context means
     * plaintext, and a null port name means all instances regardless of port.
     */
    private SslContext m_sslContext;
    private IServiceDiscovery m_serviceDiscovery;
    private String m_portName;

    public EncryptedChannelConfigurer(NettyChannelBuilder channelBuilder, String serviceName, String scheme) {
        m_channelBuilder = channelBuilder;
        m_serviceName = serviceName;
        m_scheme = scheme;
    }

    public EncryptedChannelConfigurer sslContext(@Nullable SslContext sslContext) {
        m_sslContext = sslContext;
        return this;
    }

    /** Discovery to resolve the service with; without one the application's discovery bean is used. */
    public EncryptedChannelConfigurer serviceDiscovery(@Nullable IServiceDiscovery serviceDiscovery) {
        m_serviceDiscovery = serviceDiscovery;
        return this;
    }

    public EncryptedChannelConfigurer portName(@Nullable String portName) {
        m_portName = portName;
        return this;
    }

    public ManagedChannelBuilder<?> build() throws IOException {
        // The resolver step and the transport step are independent, so a dns target can still use
        // TLS.
        if (!DNS_SCHEME.equals(m_scheme)) {
            m_channelBuilder.nameResolverFactory(
                new DiscoveryNameResolverProvider(m_scheme, m_serviceName, m_portName, m_serviceDiscovery));
        }
        if (null != m_sslContext) {
            // useTransportSecurity is set explicitly alongside the given context.
            m_channelBuilder.sslContext(m_sslContext).useTransportSecurity();
        } else {
            m_channelBuilder.usePlaintext();
        }
        // The same builder object is returned, now configured, for the caller to build the channel
        // from.
        return m_channelBuilder;
    }

    /** Resolver provider answering one scheme only. */
    private static final class DiscoveryNameResolverProvider extends NameResolverProvider {
        private final String m_scheme;
        private final String m_serviceName;
        private final String m_portName;
        private final IServiceDiscovery m_serviceDiscovery;

        DiscoveryNameResolverProvider(String scheme, String serviceName, String portName, IServiceDiscovery serviceDiscovery) {
            m_scheme = scheme;
            m_serviceName = serviceName;
            m_portName = portName;
            m_serviceDiscovery = serviceDiscovery;
        }

        @Override
        protected boolean isAvailable() {
            return true;
        }

        @Override
        protected int priority() {
            // 5 is the middle of gRPC's 0 to 10 provider priority range.
            return 5;
        }

        @Override
        public String getDefaultScheme() {
            return m_scheme;
        }

        @Override
        public NameResolver newNameResolver(URI targetUri, NameResolver.Args args) {
            // Returning null tells gRPC this provider cannot resolve the target, so a target with
            // any other scheme gets no resolver from it.
            if (!m_scheme.equals(targetUri.getScheme())) {
                return null;
            }
            return new DiscoveryNameResolver();
        }

        private final class DiscoveryNameResolver extends NameResolver {
            private Listener2 m_listener;

            @Override
            public String getServiceAuthority() {
                // The service name serves as the channel authority, which gRPC sends as :authority
                // and, under TLS, checks as the host name against the server certificate.
                return m_serviceName;
            }

            @Override
            public void start(Listener2 listener) {
                // The listener is stored before the first resolve because resolve reports through
                // it; gRPC calls start before any refresh.
                m_listener = listener;
                resolve();
            }

            @Override
            public void refresh() {
                resolve();
            }

            /**
             * Nothing to release: no resolution runs in the background, and each one finishes
             * inside start or refresh.
             */
            @Override
            public void shutdown() {
            }

            private void resolve() {
                try {
                    // Discovery is looked up at every resolution, so when none was given, whatever
                    // discovery bean the application holds at that moment is used.
                    IServiceDiscovery discovery = null != m_serviceDiscovery ? m_serviceDiscovery : ServiceDiscoveryProvider.getServiceDiscovery();
                    List<IServiceLocation> locations = null == m_portName
                        ? discovery.getAllInstances(m_serviceName)
                        : discovery.getAllInstances(m_serviceName, m_portName);
                    // A null or empty answer is reported as UNAVAILABLE instead of as an empty
                    // address list.
                    if (null == locations || locations.isEmpty()) {
                        m_listener.onError(Status.UNAVAILABLE.withDescription("No instance found for service '" + m_serviceName + "'"));
                        return;
                    }
                    // Each instance becomes its own address group, so the load balancer treats
                    // every instance as a separate endpoint. Host and port are used as given, so
                    // host h with port 8443 becomes h:8443, and InetSocketAddress tries to resolve
                    // the host name here.
                    List<EquivalentAddressGroup> addresses = locations.stream()
                        .map(location -> new EquivalentAddressGroup(new InetSocketAddress(location.getHost(), location.getPort())))
                        .collect(Collectors.toList());
                    m_listener.onResult(ResolutionResult.newBuilder().setAddresses(addresses).build());
                } catch (RuntimeException e) {
                    // Discovery failures are logged and handed to gRPC as UNAVAILABLE with the
                    // cause attached, rather than escaping from start or refresh.
                    LOGGER.warn("Discovery of service '{}' failed", m_serviceName, e);
                    m_listener.onError(Status.UNAVAILABLE.withDescription("Discovery of service '" + m_serviceName + "' failed").withCause(e));
                }
            }
        }
    }
}
