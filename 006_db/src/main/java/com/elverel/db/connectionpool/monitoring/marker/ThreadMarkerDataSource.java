/*
 * Wraps a closeable data source and records, for every connection it hands out, the name of the
 * thread that asked for it. The record lives in one static map shared by every instance. An entry
 * leaves only through deregisterConnectionHoldingThread, so closing code must call it.
 * getConnectionHoldingThreads returns a frozen copy for inspection.
 */
package com.elverel.db.connectionpool.monitoring.marker;

import com.elverel.db.datasource.db.CloseableDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Marks each connection it hands out with the name of the thread that took it, until the
 * connection is closed; {@link #getConnectionHoldingThreads()} lists the holders.
 */
public class ThreadMarkerDataSource extends CloseableDataSource.Delegating {
    /**
     * Static, so all instances share one registry; entries are keyed by the connection object
     * itself.
     */
    private static final Map<Connection, String> S_HOLDERS = new ConcurrentHashMap<>();

    public ThreadMarkerDataSource(CloseableDataSource target) {
        super(target);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return mark(super.getConnection());
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return mark(super.getConnection(username, password));
    }

    private static Connection mark(Connection connection) {
        // If the same connection object is handed out again, the new thread name replaces the old
        // one.
        S_HOLDERS.put(connection, Thread.currentThread().getName());
        return connection;
    }

    public static void deregisterConnectionHoldingThread(Connection connection) {
        S_HOLDERS.remove(connection);
    }

    public static Map<Connection, String> getConnectionHoldingThreads() {
        // An immutable copy: later marks and removals do not show up in a map already returned.
        return Map.copyOf(S_HOLDERS);
    }
}
