/*
 * Runs once after all singletons are created and borrows one connection from the optional data
 * source. It picks the H2 or PostgreSQL change from the product name the driver reports. The H2
 * path reads the column's declared type before altering, so a column that is already widened is
 * left alone. The PostgreSQL path collects matching constraint names first, then drops each one in
 * its own statement.
 */
package stirling.software.proprietary.integration.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Component;

/**
 * Lets {@code integration_configs.integration_type} accept newly added integration types: on H2 an
 * {@code ENUM} column is widened to {@code VARCHAR(32)}, on PostgreSQL CHECK constraints that
 * mention the column are dropped. Failures are logged and do not stop startup.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class IntegrationTypeColumnWidening implements SmartInitializingSingleton {

    /**
     * Leaves room over the longest constant in IntegrationType, GOOGLE_WORKSPACE, which is 16
     * characters.
     */
    private static final int TARGET_LENGTH = 32;

    /**
     * Injected through ObjectProvider, so the bean still starts when no DataSource is defined;
     * getIfAvailable then returns null and nothing runs.
     */
    private final ObjectProvider<DataSource> dataSource;

    @Override
    public void afterSingletonsInstantiated() {
        DataSource source = dataSource.getIfAvailable();
        if (source == null) {
            return;
        }
        try (Connection connection = source.getConnection()) {
            String product = connection.getMetaData().getDatabaseProductName();
            // Matched by prefix on the reported product name; any other database falls through and
            // is left unchanged.
            if (product.startsWith("H2")) {
                widenH2Enum(connection);
            } else if (product.startsWith("PostgreSQL")) {
                dropPostgresCheck(connection);
            }
            // Other databases are left unchanged.
        } catch (SQLException e) {
            // Catches a failure from connecting, reading metadata or either schema change; only
            // the message is logged.
            log.warn(
                    "Could not widen integration_configs.integration_type;"
                            + " connection types added since this database was created may fail to"
                            + " save: {}",
                    e.getMessage());
        }
    }

    private static void widenH2Enum(Connection connection) throws SQLException {
        String type;
        try (PreparedStatement query =
                        connection.prepareStatement(
                                "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
                                        + " WHERE TABLE_NAME = 'INTEGRATION_CONFIGS'"
                                        + " AND COLUMN_NAME = 'INTEGRATION_TYPE'");
                ResultSet rows = query.executeQuery()) {
            // When there is no matching row, for example because the table does not exist yet,
            // type stays null and the ENUM check below returns early.
            type = rows.next() ? rows.getString(1) : null;
        }
        if (!"ENUM".equalsIgnoreCase(type)) {
            return;
        }
        try (Statement alter = connection.createStatement()) {
            alter.execute(
                    "ALTER TABLE INTEGRATION_CONFIGS ALTER COLUMN INTEGRATION_TYPE SET DATA TYPE"
                            + " VARCHAR("
                            + TARGET_LENGTH
                            + ")");
        }
        log.info("Widened integration_configs.integration_type from ENUM to VARCHAR({})", TARGET_LENGTH);
    }

    private static void dropPostgresCheck(Connection connection) throws SQLException {
        // Names are gathered first so the result set is closed before any DDL runs on the same
        // connection.
        List<String> constraints = new ArrayList<>();
        // Find CHECK constraints on the table whose definition mentions integration_type.
        try (PreparedStatement query =
                        connection.prepareStatement(
                                "SELECT con.conname FROM pg_constraint con"
                                        + " WHERE con.conrelid = to_regclass('integration_configs')"
                                        + " AND con.contype = 'c'"
                                        + " AND pg_get_constraintdef(con.oid) LIKE '%integration_type%'");
                ResultSet rows = query.executeQuery()) {
            // to_regclass yields null for a missing table, so no rows come back and nothing is
            // dropped.
            while (rows.next()) {
                constraints.add(rows.getString(1));
            }
        }
        for (String name : constraints) {
            try (Statement alter = connection.createStatement()) {
                // Double quotes inside the name are doubled so it stays one quoted identifier; a"b
                // becomes "a""b".
                alter.execute(
                        "ALTER TABLE integration_configs DROP CONSTRAINT \""
                                + name.replace("\"", "\"\"")
                                + "\"");
            }
            // If a drop fails, the exception leaves this loop, so later constraints in the list
            // are not dropped.
            log.info("Dropped integration_configs CHECK constraint {}", name);
        }
    }
}
