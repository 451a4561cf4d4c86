package com.elverel.db.connectionpool.monitoring.snapshots;

import com.elverel.db.datasource.db.CloseableDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a snapshot of the stack of the thread that took each connection, until the connection is
 * closed; {@link #getConnectionHoldingThreads()} lists them, to find where connections leak.
 */
public class ThreadSnapshotterDataSource extends CloseableDataSource.Delegating {
    private static final Map<Connection, StackTraceElement[]> S_SNAPSHOTS = new ConcurrentHashMap<>();

    public ThreadSnapshotterDataSource(CloseableDataSource target) {
        super(target);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return snapshot(super.getConnection());
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return snapshot(super.getConnection(username, password));
    }

    private static Connection snapshot(Connection connection) {
        S_SNAPSHOTS.put(connection, Thread.currentThread().getStackTrace());
        return connection;
    }

    public static void deregisterConnectionHoldingThread(Connection connection) {
        S_SNAPSHOTS.remove(connection);
    }

    public static Map<Connection, StackTraceElement[]> getConnectionHoldingThreads() {
        return Map.copyOf(S_SNAPSHOTS);
    }
}
