/*
 * Turns a Spring transaction status into an identifier made of the database backend pid and the
 * start time of its current transaction. It unwraps the status to the JDBC connection bound to the
 * transaction and then queries that same connection, so the pid and start time belong to that
 * session. Every failure path logs a warning and returns null instead of throwing.
 */
package com.elverel.db.resourcegovernance.tx.impl;

import com.elverel.db.resourcegovernance.tx.ITransactionIdentifierSource;
import com.elverel.db.resourcegovernance.tx.TransactionIdentifier;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.JdbcTransactionObjectSupport;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionStatus;

public class TransactionIdentifierSource implements ITransactionIdentifierSource {

    private final Logger LOGGER = LoggerFactory.getLogger(this.getClass());

    @Override
    public TransactionIdentifier getTransactionIdentifier(TransactionStatus txStatus) {
        Connection connection = getConnection(txStatus);
        if (connection == null) {
            LOGGER.warn("Unable to get db pid to track actor resource consumption");
            return null;
        }
        /**
         * The query uses Postgres system views (pg_stat_activity, pg_backend_pid)
         */
        try (Statement stmt = connection.createStatement();
             ResultSet resultSet = stmt.executeQuery("select pid, xact_start from pg_stat_activity where pid = pg_backend_pid()")) {
            // The pid filter matches at most the current session's row. When no row comes back, a
            // warning is logged and the method returns null.
            if (resultSet.next()) {
                int pid = resultSet.getInt("pid");
                Timestamp xactStart = resultSet.getTimestamp("xact_start");
                // The pid alone repeats when a backend serves later transactions, and xact_start
                // tells those transactions apart.
                return new TransactionIdentifier(pid, xactStart);
            }
            else {
                LOGGER.warn("No results when attempting to get pid and xact_start");
            }
        }
        catch (SQLException e) {
            LOGGER.warn("Error trying to get the pid and xact_start for current tx", e);
        }
        return null;
    }

    protected Connection getConnection(TransactionStatus txStatus) {
        // Only DefaultTransactionStatus exposes the underlying transaction object used below.
        if (!(txStatus instanceof DefaultTransactionStatus)) {
            LOGGER.warn("Cannot get connection; providedTxStatus is an unexpected {}", txStatus.getClass());
            return null;
        }
        Object txObject = ((DefaultTransactionStatus)txStatus).getTransaction();
        if (!(txObject instanceof JdbcTransactionObjectSupport)) {
            LOGGER.warn("Cannot get connection; txObject is an unexpected {}", txObject == null ? null : txObject.getClass());
            return null;
        }
        JdbcTransactionObjectSupport jdbcTxObject = (JdbcTransactionObjectSupport) txObject;
        // Without a holder there is no connection to query, so null is returned before
        // getConnectionHolder is called.
        if (!jdbcTxObject.hasConnectionHolder()) {
            LOGGER.warn("Cannot get connection; txObject does not have a connection holder");
            return null;
        }

        return jdbcTxObject.getConnectionHolder().getConnection();
    }

}
