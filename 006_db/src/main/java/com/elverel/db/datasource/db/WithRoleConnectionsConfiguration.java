/*
 * Wraps a data source so that, when a non-blank role is configured, each connection it returns has
 * first run PostgreSQL's set_config to switch the session role. With no role configured, the data
 * source is returned unchanged. Both getConnection overloads go through one private helper, which
 * closes the connection when the switch fails.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * With jdbc.connections.role set, every connection switches to that role before it is handed out.
 */
final class WithRoleConnectionsConfiguration {
    static final String ROLE = "jdbc.connections.role";

    private WithRoleConnectionsConfiguration() {
    }

    static CloseableDataSource configure(CloseableDataSource dataSource, IAppConfig appConfig) {
        // A blank value counts as unset, so the unwrapped data source is returned.
        String role = appConfig.getProperty(ROLE, String.class).filter(r -> !r.isBlank()).orElse(null);
        if (role == null) {
            return dataSource;
        }
        return new CloseableDataSource.Delegating(dataSource) {
            @Override
            public Connection getConnection() throws SQLException {
                return setRole(super.getConnection());
            }

            @Override
            public Connection getConnection(String username, String password) throws SQLException {
                return setRole(super.getConnection(username, password));
            }

            private Connection setRole(Connection connection) throws SQLException {
                // The third argument false makes the setting last for the whole session rather
                // than only the current transaction, and the role is bound as a parameter instead
                // of being spliced into the SQL.
                try (PreparedStatement statement = connection.prepareStatement("SELECT set_config('role', ?, false)")) {
                    statement.setString(1, role);
                    statement.execute();
                } catch (SQLException e) {
                    // On failure the connection is closed before the exception is rethrown, so the
                    // caller gets no connection that lacks the role.
                    connection.close();
                    throw e;
                }
                return connection;
            }
        };
    }
}
