/*
 * Owns the lifecycle of the gRPC server that hosts the v3, v4 and v5 discovery services and a
 * health check under the service name columbo. Spring starts it after construction and stops it at
 * context shutdown. restartServer stops and rebuilds it only when a new port is given. Start and
 * stop are synchronized on the instance and share m_grpcServer, which is null whenever the server
 * is stopped.
 */
package com.vallalor.discovery.grpc;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.grpc.channels.GrpcServerFactory;
import com.vallalor.grpc.interceptors.ServerInterceptorFactory;

import io.grpc.BindableService;
import io.grpc.Server;
import io.grpc.ServerInterceptor;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Component;

@Component
public class ColumboGrpcServer {
    private static final Logger LOGGER = LoggerFactory.getLogger( ColumboGrpcServer.class );
    private static final String SERVICE_NAME = "columbo";

    private final GrpcDiscoveryService m_grpcDiscoveryService;
    private final GrpcDiscoveryV4Service m_grpcDiscoveryV4Service;
    private final GrpcDiscoveryV5Service m_grpcDiscoveryV5Service;
    private final GrpcDiscoveryServiceHealthCheck m_grpcDiscoveryServiceHealthCheck;
    private final PropertyResolver m_propertyResolver;
    private final ColumboServerConfiguration m_columboServerConfiguration;

    /**
     * Null before the first start and after each stop, and startServer builds a server only while
     * it is null.
     */
    private Server m_grpcServer;

    @Autowired
    public ColumboGrpcServer(
            GrpcDiscoveryService grpcDiscoveryService,
            GrpcDiscoveryV4Service grpcDiscoveryV4Service,
            GrpcDiscoveryV5Service grpcDiscoveryV5Service,
            GrpcDiscoveryServiceHealthCheck grpcDiscoveryServiceHealthCheck,
            PropertyResolver propertyResolver,
            ColumboServerConfiguration columboServerConfiguration
    ) {
        m_grpcDiscoveryService = grpcDiscoveryService;
        m_grpcDiscoveryV4Service = grpcDiscoveryV4Service;
        m_grpcDiscoveryV5Service = grpcDiscoveryV5Service;
        m_grpcDiscoveryServiceHealthCheck = grpcDiscoveryServiceHealthCheck;
        m_columboServerConfiguration = columboServerConfiguration;
        m_propertyResolver = propertyResolver;
    }

    @PostConstruct
    public synchronized void startServer() throws IOException {
        // The interceptors and the factory are rebuilt on every call, so a restart uses whatever
        // port m_columboServerConfiguration holds at that moment.
        List<ServerInterceptor> interceptors =
                ServerInterceptorFactory.createDefaultServerInterceptors( m_propertyResolver );
        GrpcServerFactory grpcServerFactory = new GrpcServerFactory( m_columboServerConfiguration, interceptors );
        if (m_grpcServer == null) {

            m_grpcServer = grpcServerFactory.buildGrpcServer(
                    SERVICE_NAME,
                    new BindableService[] { m_grpcDiscoveryService,
                            m_grpcDiscoveryV4Service,
                            m_grpcDiscoveryV5Service,
                            m_grpcDiscoveryServiceHealthCheck });
            // start() binds the port. An IOException from binding propagates, and when this runs
            // from @PostConstruct that makes context startup fail.
            m_grpcServer.start();
        }
    }

    @PreDestroy
    public synchronized void stopServer() {
        if ( m_grpcServer != null ) {
            // Cancels in-flight calls at once, then waits up to five seconds. An interrupt cuts
            // the wait short, and the reference is still cleared so that a later start can build a
            // new server.
            m_grpcServer.shutdownNow();
            try { m_grpcServer.awaitTermination( 5, TimeUnit.SECONDS ); }
            catch (InterruptedException e) { /* ignore */ }
            m_grpcServer = null;
        }
    }

    /**
     * Example with the current port at 8080: a missing key (read as -1) or a value of 8080 leaves
     * the server running, while 9090 stops it, stores 9090 and starts a new server on that port. A
     * non-numeric value throws NumberFormatException before anything is stopped.
     */
    public void restartServer( Properties properties ) throws IOException {
        // Set the new port
        String portValue = properties.getProperty( ColumboServerConfiguration.PORT_CONFIG_KEY, "-1" );
        int port = Integer.parseInt( portValue );
        if (port == -1 || port == m_columboServerConfiguration.getPort( SERVICE_NAME )) {
            LOGGER.info( "Port for columbo gRPC server did not change: {}", port );
        }
        else {
            LOGGER.info( "Restarting columbo gRPC server with new port {}", port );
            stopServer();
            m_columboServerConfiguration.setPort( port );
            startServer();
        }
    }

    /** Blocks the calling thread until the gRPC server terminates */
    public void awaitTermination() {
        try {
            m_grpcServer.awaitTermination();
        } catch (InterruptedException e) {
            // An interrupt while waiting reaches the caller as an unchecked exception.
            throw new RuntimeException( e );
        }
    }

    @VisibleForTesting
    public Server getServerInstance() { return m_grpcServer; }
}
