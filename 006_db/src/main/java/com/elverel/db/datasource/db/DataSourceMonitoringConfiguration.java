/*
 * Optionally wraps a data source so it records which threads hold connections. Nothing changes
 * unless the enabled flag is true. Then the strategy string picks the thread-name marker or the
 * stack snapshotter. An empty or unknown strategy leaves the data source as it was.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.connectionpool.monitoring.marker.ThreadMarkerDataSource;
import com.elverel.db.connectionpool.monitoring.snapshots.ThreadSnapshotterDataSource;

/**
 * With jdbc.connections.pool_monitoring.enabled, records which threads hold connections, by the
 * strategy jdbc.connections.pool_monitoring.strategy (ThreadMarker or ThreadSnapshotter).
 */
final class DataSourceMonitoringConfiguration {
    private DataSourceMonitoringConfiguration() {
    }

    static CloseableDataSource configure(CloseableDataSource dataSource, IAppConfig appConfig) {
        // A missing flag counts as false.
        if (!appConfig.getProperty("jdbc.connections.pool_monitoring.enabled", Boolean.class).orElse(false)) {
            return dataSource;
        }
        // Matched exactly and case-sensitively: "threadmarker" falls through to the default and
        // adds no monitoring.
        String strategy = appConfig.getProperty("jdbc.connections.pool_monitoring.strategy", String.class).orElse("");
        switch (strategy) {
            case "ThreadSnapshotter":
                return new ThreadSnapshotterDataSource(dataSource);
            case "ThreadMarker":
                return new ThreadMarkerDataSource(dataSource);
            default:
                return dataSource;
        }
    }
}
