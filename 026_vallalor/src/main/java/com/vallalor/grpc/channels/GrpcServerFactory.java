/*
 * Builds unstarted gRPC Netty servers for named services, with every setting read from an
 * IServerConfiguration. buildGrpcServer creates a HealthStatusManager and hands it to
 * createNettyServerBuilder. That method returns null for a disabled service and throws for a port
 * of -1. Otherwise it sets port, optional TLS, message size, thread pool, interceptors, the health
 * and reflection services and keepalive options. createTableauServer then builds the Server and
 * wraps it together with the same health manager. Each caller service is wrapped by decorate in a
 * status-exception interceptor, a filtered subset of the injected interceptors, and a server-name
 * interceptor.
 */
package com.vallalor.grpc.channels;

import com.vallalor.grpc.channels.monolithforked.PortConfiguration;
import com.vallalor.grpc.interceptors.authentication.AppendIdentifyingHeadersServerInterceptor;
import com.vallalor.grpc.interceptors.authentication.HealthCheckRequestHeadersServerInterceptor;
import com.vallalor.grpc.interceptors.authentication.ValidateClientRequestHeadersServerInterceptor;
import com.vallalor.grpc.interceptors.logging.RequestTraceServerInterceptor;
import com.vallalor.grpc.interceptors.logging.ServerNameInterceptor;
import com.vallalor.grpc.interceptors.metrics.InstrumentationServerInterceptor;
import com.vallalor.grpc.interceptors.status.StatusExceptionServerInterceptor;

import io.grpc.BindableService;
import io.grpc.Server;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.channel.EventLoopGroup;
import io.grpc.netty.shaded.io.netty.channel.nio.NioEventLoopGroup;
import io.grpc.netty.shaded.io.netty.channel.socket.nio.NioServerSocketChannel;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;
import io.grpc.netty.shaded.io.netty.util.concurrent.DefaultThreadFactory;
import io.grpc.protobuf.services.ProtoReflectionService;
import io.grpc.services.HealthStatusManager;

import jakarta.annotation.Nullable;
import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Component;

/**
 * Configures gRPC servers with the configured interceptors, health service and reflection service.
 * Individual services CAN be configured with a thread count. Services without a configured
 * port fail to start.
 */
@Component
public class GrpcServerFactory {

    private final Logger m_logger = LoggerFactory.getLogger(GrpcServerFactory.class);
    private final IServerConfiguration m_serverConfiguration;
    /**
     * Injected interceptors; this list is never changed here, and each server gets stream-filtered
     * copies that keep its original order.
     */
    private final List<ServerInterceptor> m_allInterceptors;
    /**
     * Captured once at construction; null when no configuration is given or it keeps the interface
     * default, and then every keepalive property is skipped.
     */
    @Nullable
    private final org.springframework.core.env.PropertyResolver m_propertyResolver;

    /**
     * Spring entry point that reads enablement, thread count and message size from
     * "vizportal.<service>..." properties and ports from PortConfiguration.
     */
    @Inject
    public GrpcServerFactory(
            Environment environment,
            PortConfiguration portConfiguration,
            @Qualifier("serverInterceptors") List<ServerInterceptor> allInterceptors) {
        this(new VizportalConfiguredService(environment, portConfiguration), allInterceptors);
    }

    /**
     * Accepts any IServerConfiguration, so settings can be supplied without a Spring Environment.
     */
    @SuppressWarnings("WeakerAccess")
    public GrpcServerFactory(
            IServerConfiguration serverConfiguration,
            List<ServerInterceptor> allInterceptors) {
        m_serverConfiguration = serverConfiguration;
        m_allInterceptors = allInterceptors;
        m_propertyResolver = (null == serverConfiguration)
            ? null
            : serverConfiguration.getPropertyResolver();
    }

    /**
     * Logs the package's manifest title and version once after injection; each prints as null when
     * the jar manifest does not declare it.
     */
    @PostConstruct
    public void logImplementationVersion() {
        m_logger.info("Title: {} Version: {}",
                this.getClass().getPackage().getImplementationTitle(),
                this.getClass().getPackage().getImplementationVersion());
    }

    /**
     * Plaintext variant: with a null SslContext no TLS is set and the caller services keep the
     * full header-validation interceptor set.
     */
    public Server buildGrpcServer(String serviceName, BindableService... unprotectedServices) throws IOException {
        return buildGrpcServer(serviceName, null, unprotectedServices);
    }

    /**
     * Returns null instead of throwing when the service is disabled, so callers must check. The
     * one HealthStatusManager is both bound into the builder and passed to the wrapper, so health
     * status can be set on the built server.
     */
    public Server buildGrpcServer(String serviceName, SslContext sslContext, BindableService... unprotectedServices) throws IOException {
        HealthStatusManager healthManager = new HealthStatusManager();
        final NettyServerBuilder builder = createNettyServerBuilder(healthManager, serviceName, sslContext, unprotectedServices);
        return (null == builder)
                ? null
                : createTableauServer(serviceName, builder, healthManager);
    }

    @SuppressWarnings("unused")
    private Server buildGrpcServer(String serviceName, NettyServerBuilder nettyServerBuilder, HealthStatusManager healthManager) {
        return createTableauServer(serviceName, nettyServerBuilder, healthManager);
    }

    private NettyServerBuilder createNettyServerBuilder(HealthStatusManager healthManager, String serviceName, BindableService... unprotectedServices) throws IOException {
        return createNettyServerBuilder(healthManager, serviceName, null, unprotectedServices);
    }

    private NettyServerBuilder createNettyServerBuilder(HealthStatusManager healthManager, String serviceName, SslContext sslContext, BindableService... unprotectedServices) throws IOException {
        // The enabled check runs first, so a disabled service never has its port looked up or
        // validated.
        if (!m_serverConfiguration.isServiceEnabled(serviceName)) {
            m_logger.info(serviceName + " gRPC server is not configured or was disabled and will not start");
            return null;
        }

        // Unless the port has been configured properly, an exception is thrown.
        final int port = m_serverConfiguration.getPort(serviceName);
        // A port of -1 counts as unconfigured and stops the build with an IOException, unlike a
        // disabled service, which only yields null.
        if (-1 == port) {
            throw new IOException(serviceName + " gRPC server port was not configured properly and the service will not start.");
        }

        final int maxInboundMessageSize = m_serverConfiguration.getMaxInboundMessageSize(serviceName);
        final NettyServerBuilder builder = NettyServerBuilder.forPort(port).sslContext(sslContext);

        // A negative size (the configuration default of -1) leaves the Netty default; 0 and above
        // are applied as given.
        if (0 <= maxInboundMessageSize) {
            builder.maxInboundMessageSize(maxInboundMessageSize);
        }

        final int threadCount = m_serverConfiguration.getThreadCount(serviceName);
        // Only a positive count creates a dedicated group; 0 (the default) keeps Netty's default
        // loops. With 4, one four-thread group both accepts and serves connections, and the
        // channel type is set to NIO to match the NIO group.
        if (0 < threadCount) {
            final EventLoopGroup eventLoopGroup = createEventLoopGroup(serviceName, threadCount);
            builder.bossEventLoopGroup(eventLoopGroup)
                .workerEventLoopGroup(eventLoopGroup)
                .channelType(NioServerSocketChannel.class);
        }

        List<ServerInterceptor> serverInterceptors = m_allInterceptors;
        // With TLS, client-header validation and identifying-header interceptors are removed from
        // caller services; without TLS the full list is used.
        if (null != sslContext) {
            serverInterceptors = m_allInterceptors.stream()
                .filter(it -> !(it instanceof ValidateClientRequestHeadersServerInterceptor))
                .filter(it -> !(it instanceof AppendIdentifyingHeadersServerInterceptor))
                .collect(Collectors.toList());
        }
        // The health-check header interceptor never runs on caller services; it is applied only to
        // the health service below.
        serverInterceptors = serverInterceptors.stream()
            .filter(it -> !(it instanceof HealthCheckRequestHeadersServerInterceptor))
            .collect(Collectors.toList());

        // Each caller service gets its own decorate wrapper, registered in argument order; with no
        // arguments the server carries only health and reflection.
        for (BindableService serviceClass: unprotectedServices) {
            builder.addService(decorate(serviceClass, serviceName, serverInterceptors));
        }

        // Filtered from the full list, not the TLS-filtered one, so the health service keeps the
        // identifying-header interceptor even with an SslContext and gets no other injected
        // interceptors.
        final List<ServerInterceptor> healthCheckInterceptors = m_allInterceptors.stream()
            .filter(it -> it instanceof RequestTraceServerInterceptor
                    || it instanceof InstrumentationServerInterceptor
                    || it instanceof AppendIdentifyingHeadersServerInterceptor
                    || it instanceof HealthCheckRequestHeadersServerInterceptor)
            .collect(Collectors.toList());
        builder.addService(decorate(healthManager.getHealthService(), serviceName, healthCheckInterceptors));
        // Reflection is added undecorated, so no interceptor runs on its calls.
        builder.addService(ProtoReflectionService.newInstance());
        return addKeepaliveFromConfig(builder);
    }

    /**
     * Each setting is applied only when its property exists, read as milliseconds (boolean for
     * permitKeepAliveWithoutCalls); an absent key keeps the Netty default. For example
     * grpc.server.keepAliveTimeMs=30000 gives a 30-second keepalive time.
     */
    private NettyServerBuilder addKeepaliveFromConfig(NettyServerBuilder builder) {
        Long l;
        l = getKeepalivePropertyIfPresent("grpc.server.keepAliveTimeMs", Long.class);
        if (null != l) { builder.keepAliveTime(l, TimeUnit.MILLISECONDS); }
        l = getKeepalivePropertyIfPresent("grpc.server.keepAliveTimeoutMs", Long.class);
        if (null != l) { builder.keepAliveTimeout(l, TimeUnit.MILLISECONDS); }
        l = getKeepalivePropertyIfPresent("grpc.server.permitKeepAliveTimeMs", Long.class);
        if (null != l) { builder.permitKeepAliveTime(l, TimeUnit.MILLISECONDS); }
        l = getKeepalivePropertyIfPresent("grpc.server.maxConnectionIdleMs", Long.class);
        if (null != l) { builder.maxConnectionIdle(l, TimeUnit.MILLISECONDS); }
        l = getKeepalivePropertyIfPresent("grpc.server.maxConnectionAgeMs", Long.class);
        if (null != l) { builder.maxConnectionAge(l, TimeUnit.MILLISECONDS); }
        l = getKeepalivePropertyIfPresent("grpc.server.maxConnectionAgeGraceMs", Long.class);
        if (null != l) { builder.maxConnectionAgeGrace(l, TimeUnit.MILLISECONDS); }
        Boolean b = getKeepalivePropertyIfPresent("grpc.server.permitKeepAliveWithoutCalls", Boolean.class);
        if (null != b) { builder.permitKeepAliveWithoutCalls(b); }
        return builder;
    }

    @Nullable
    private <T> T getKeepalivePropertyIfPresent(String key, Class<T> targetType) {
        // Returns null both when no resolver exists and when the key is absent; a found value is
        // logged with its key before being returned.
        if ((null != m_propertyResolver) && m_propertyResolver.containsProperty(key)) {
            final T value = m_propertyResolver.getProperty(key, targetType);
            m_logger.info("{}: {}", key, value);
            return value;
        } else {
            return null;
        }
    }

    /**
     * Builds but does not start the server; the port is looked up again only for the log message.
     */
    private TableauServer createTableauServer(String serviceName, NettyServerBuilder builder, HealthStatusManager healthManager) {
        final Server server = builder.build();
        final int port = m_serverConfiguration.getPort(serviceName);
        m_logger.info(serviceName + " gRPC server was configured successfully (will use port " + port + " when started)");
        return new TableauServer(serviceName, server, healthManager);
    }

    @Deprecated
    public void startGrpcServer(String serviceName, BindableService... unprotectedServices) throws IOException {
        final Server server = buildGrpcServer(serviceName, unprotectedServices);
        if (null != server) {
            try {
                server.start();
                m_logger.info(serviceName + " gRPC server started on port " + server.getPort());
            } catch (IOException ioe) {
                final int port = m_serverConfiguration.getPort(serviceName);
                throw new IOException("Failed to start " + serviceName + " gRPC service on port " + port, ioe);
            }
        }
    }

    /**
     * Threads are daemons named "gRPC-<serviceName>-worker", so they do not keep the JVM running
     * on their own.
     */
    private EventLoopGroup createEventLoopGroup(String serviceName, int threadCount) {
        final boolean useDaemonThreads = true;
        final String name = "gRPC-" + serviceName + "-worker";
        final ThreadFactory threadFactory = new DefaultThreadFactory(name, useDaemonThreads);
        return new NioEventLoopGroup(threadCount, threadFactory);
    }

    private ServerServiceDefinition decorate(BindableService service, String serviceName, List<ServerInterceptor> serverInterceptors) {
        // NOTE: Interceptors added last run first on incoming calls:
        // Request -> serviceName -> additionalInterceptors -> statusExceptionInterceptor -> service
        final StatusExceptionServerInterceptor statusInterceptor = new StatusExceptionServerInterceptor(serviceName);
        // New status and name interceptors are created for every decorated service, each bound to
        // this server's serviceName.
        final ServerServiceDefinition serviceWithStatus = ServerInterceptors.intercept(service, statusInterceptor);
        final ServerServiceDefinition boundService = ServerInterceptors.intercept(serviceWithStatus, serverInterceptors);
        final ServerNameInterceptor nameInterceptor = new ServerNameInterceptor(serviceName);
        return ServerInterceptors.intercept(boundService, nameInterceptor);
    }

    /**
     * Reads per-service Spring properties; for a service "search" the keys are
     * vizportal.search.server.enabled (default false), vizportal.search.thread_count (default 0)
     * and vizportal.search.max_inbound_message_size (default -1).
     */
    private static class VizportalConfiguredService implements IServerConfiguration {

        private final Environment m_environment;
        private final PortConfiguration m_portConfiguration;

        VizportalConfiguredService(Environment environment, PortConfiguration portConfiguration) {
            m_environment = environment;
            m_portConfiguration = portConfiguration;
        }

        @Override
        public boolean isServiceEnabled(String serviceName) {
            final String name = "vizportal." + serviceName + ".server.enabled";
            // A missing property means disabled, so each service must opt in explicitly.
            return m_environment.getProperty(name, Boolean.class, false);
        }

        @Override
        public int getThreadCount(String serviceName) {
            final String name = "vizportal." + serviceName + ".thread_count";
            return m_environment.getProperty(name, Integer.class, 0);
        }

        @Override
        public int getPort(String serviceName) {
            // The PortConfiguration value is used as is; -1 makes the factory throw.
            return m_portConfiguration.getServicePort(serviceName);
        }

        @Override
        public int getMaxInboundMessageSize(String serviceName) {
            final String name = "vizportal." + serviceName + ".max_inbound_message_size";
            return m_environment.getProperty(name, Integer.class, -1);
        }

        @Override
        public PropertyResolver getPropertyResolver() {
            // Returns the Environment itself, so the "grpc.server.*" keepalive keys are read from
            // the same property sources.
            return m_environment;
        }
    }

}
