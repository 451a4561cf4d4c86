/*
 * Reads the app config once, at construction, into three optional connection features: query
 * logging, hold-time logging above a threshold in milliseconds, and a pool-monitoring hook run on
 * close. build returns the connection unchanged when all three are off; otherwise it wraps it in a
 * MonitoredConnection that gets all three settings. RoutingDataSource calls build on each
 * connection after setting its client info.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.connectionpool.monitoring.marker.ThreadMarkerDataSource;
import com.elverel.db.connectionpool.monitoring.snapshots.ThreadSnapshotterDataSource;
import com.elverel.jdbcquerylogger.QueryLoggingConfiguration;

import java.sql.Connection;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MonitoredConnectionFactory uses the app config to decide whether to add any monitoring to
 * connections
 */
public class MonitoredConnectionFactory {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(DataSourceMonitoringConfiguration.class);

    QueryLoggingConfiguration m_queryLoggingConfiguration = null;
    Optional<Double> m_connHoldTimeMsLogThreshold = Optional.empty();

    /**
     *  Callback that will be run when the connection is closed with this connection as a
     *  parameter
     */
    Consumer<Connection> m_onClose = null;

    public MonitoredConnectionFactory(IAppConfig app) {

        // The query logging configuration is built only when this flag is true; otherwise the
        // field stays null.
        if (app.getBool("jdbcquerylogger.enabled")) {
            m_queryLoggingConfiguration = new QueryLoggingConfiguration(app);
        }

        Boolean shouldLogConnHoldTime = app.getBool("jdbc.connections.conn_hold_time_logging.enabled");
        // The threshold is read only when hold-time logging is enabled, and an empty Optional
        // stands for the feature being off.
        if (shouldLogConnHoldTime) {
            Double connHoldTimeMsLogThreshold = app.getDouble("jdbc.connections.conn_hold_time_logging.threshold_ms");

            S_LOGGER.info("Connection Pool hold time threshold: " + connHoldTimeMsLogThreshold + " ms");

            m_connHoldTimeMsLogThreshold = Optional.of(connHoldTimeMsLogThreshold);
        }

        boolean monitoringEnabled = app.getBool("jdbc.connections.pool_monitoring.enabled");
        if (monitoringEnabled) {
            String strategy = app.getString("jdbc.connections.pool_monitoring.strategy");
            // The strategy name picks which static deregister method runs when a connection
            // closes; an unknown name leaves m_onClose null, so monitoring is off apart from the
            // warning.
            switch (strategy) {
                case "ThreadSnapshotter":
                    m_onClose = ThreadSnapshotterDataSource::deregisterConnectionHoldingThread;
                    break;
                case "ThreadMarker":
                    m_onClose = ThreadMarkerDataSource::deregisterConnectionHoldingThread;
                    break;
                default:
                    S_LOGGER.warn(
                            "JDBC Connection Pool Monitoring was enabled but no valid strategy was set: {}. Please configure jdbc.connections.pool_monitoring.strategy",
                            strategy);
            }
        }
    }

    public Connection build(Connection conn) {
        // With no threshold, no close hook and no query logging, the caller gets the same
        // connection object and no wrapper.
        if (!m_connHoldTimeMsLogThreshold.isPresent() && m_onClose == null && m_queryLoggingConfiguration == null) {
            return conn;
        }
        Instant now = Instant.now();
        return new MonitoredConnection(conn, m_connHoldTimeMsLogThreshold, m_queryLoggingConfiguration, m_onClose);
    }
}
