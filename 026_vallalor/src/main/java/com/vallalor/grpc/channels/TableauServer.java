/*
 * Wraps a gRPC Server and passes each Server operation on to the wrapped instance, while tagging
 * log output with the service name in the SLF4J MDC and driving that service's health status
 * through a HealthStatusManager. Each overridden method saves the caller's MDC map, puts the
 * service name, delegates, then restores the saved map in a finally block, so the caller's context
 * comes back even when the delegate throws. Starting marks the service SERVING or NOT_SERVING once
 * the wrapped server has bound. Shutting down puts the health manager into its terminal state
 * before the wrapped server stops.
 */
package com.vallalor.grpc.channels;

import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.health.v1.HealthCheckResponse;
import io.grpc.services.HealthStatusManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class TableauServer extends Server {
    private final Logger m_logger = LoggerFactory.getLogger(TableauServer.class);
    private final String m_serviceName;
    private final Server m_wrappedServer;
    private final HealthStatusManager m_healthManager;

    /**
     * The one service name is both the health-check key passed to the manager and the value logged
     * under the "serviceName" MDC key.
     */
    TableauServer(final String serviceName, final Server wrappedServer, final HealthStatusManager healthManager) {
        m_serviceName = serviceName;
        m_wrappedServer = wrappedServer;
        m_healthManager = healthManager;
    }

    @Override
    public Server start() throws IOException {
        final var priorContext = addServiceToLoggingContext();
        try {
            m_logger.info("Starting gRPC server for " + m_serviceName);
            // The port is read from the server returned by the wrapped start, so it is the port
            // that was actually bound.
            final var newServer = m_wrappedServer.start();
            m_logger.info(m_serviceName + " gRPC server started serving on port " + newServer.getPort());
            // Health is set to SERVING only after the wrapped start succeeds; if start throws
            // IOException, no status is written.
            beginServing();
            // Returns the wrapper, not the wrapped server, so later calls still pass through the
            // MDC and health handling here.
            return this;
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    /**
     * Same as start, but registers NOT_SERVING, so the port is open while health checks report not
     * ready until beginServing is called.
     */
    public Server startNotServing() throws IOException {
        final var priorContext = addServiceToLoggingContext();
        try {
            m_logger.info("Starting gRPC server for " + m_serviceName);
            final var newServer = m_wrappedServer.start();
            m_logger.info(m_serviceName + " gRPC server started on port " + newServer.getPort());
            beginNotServing();
            return this;
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public void awaitTermination() throws InterruptedException {
        final var priorContext = addServiceToLoggingContext();
        try {
            m_wrappedServer.awaitTermination();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
        final var priorContext = addServiceToLoggingContext();
        try {
            return m_wrappedServer.awaitTermination(timeout, unit);
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public List<ServerServiceDefinition> getImmutableServices() {
        final var priorContext = addServiceToLoggingContext();
        try {
            return m_wrappedServer.getImmutableServices();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public List<ServerServiceDefinition> getMutableServices() {
        final var priorContext = addServiceToLoggingContext();
        try {
            return m_wrappedServer.getMutableServices();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public int getPort() {
        final var priorContext = addServiceToLoggingContext();
        try {
            return m_wrappedServer.getPort();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public List<ServerServiceDefinition> getServices() {
        final var priorContext = addServiceToLoggingContext();
        try {
            return m_wrappedServer.getServices();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public boolean isShutdown() {
        final var priorContext = addServiceToLoggingContext();
        try {
            return m_wrappedServer.isShutdown();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public boolean isTerminated() {
        final var priorContext = addServiceToLoggingContext();
        try {
            return m_wrappedServer.isTerminated();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public Server shutdown() {
        final var priorContext = addServiceToLoggingContext();
        try {
            // The terminal state is entered before the wrapped shutdown, so health checks stop
            // reporting SERVING first; the gRPC manager then ignores later setStatus calls.
            m_healthManager.enterTerminalState();
            m_logger.info("Shutting down gRPC server for " + m_serviceName);
            return m_wrappedServer.shutdown();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    @Override
    public Server shutdownNow() {
        final Map<String, String> priorContext = addServiceToLoggingContext();
        try {
            m_healthManager.enterTerminalState();
            m_logger.info("Shutting down gRPC server now for " + m_serviceName);
            return m_wrappedServer.shutdownNow();
        } finally {
            restoreLoggingContext(priorContext);
        }
    }

    /**
     * Unlike the overrides, this does not set the MDC itself, so its log line carries the service
     * name only when called from start or startNotServing.
     */
    public void beginNotServing() {
        m_healthManager.setStatus(m_serviceName, HealthCheckResponse.ServingStatus.NOT_SERVING);
        m_logger.info("Set Health Check Status to NOT_SERVING");
    }

    public void beginServing() {
        m_healthManager.setStatus(m_serviceName, HealthCheckResponse.ServingStatus.SERVING);
        m_logger.info("Set Health Check Status to SERVING");
    }

    /**
     * Scopes each log line from TableauServer with the wrapped service's name under the "serviceName"
     * MDC key, so that the log lines are associated with the correct gRPC service.
     * @return the MDC state prior to the addition of the named service
     */
    private Map<String, String> addServiceToLoggingContext() {
        // getCopyOfContextMap may return null when the thread has no MDC map;
        // restoreLoggingContext treats null as a request to clear.
        final var previousContext = MDC.getCopyOfContextMap();
        MDC.put("serviceName", m_serviceName);
        return previousContext;
    }

    /**
     * The whole saved map is put back rather than just removing the key, so a "serviceName" set by
     * an outer caller survives.
     */
    private void restoreLoggingContext(final Map<String, String> previousContext) {
        if (previousContext != null) {
            MDC.setContextMap(previousContext);
        } else {
            MDC.clear();
        }
    }
}
