package com.cyralor.onerx.service.repository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.orm.jpa.EntityManagerFactoryInfo;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base repository class providing utility methods for direct SQL access.
 * <p>
 * This base repository provides common functionality for repositories
 * that need to execute native SQL queries via JDBC.
 * </p>
 * <p>
 * The class includes utility methods for managing database connections,
 * statements, and result sets.
 * </p>
 */
@Transactional(rollbackFor = {Exception.class}, readOnly = true)
public class BaseSqlRepository {
	
	private static final Logger log = LogManager.getLogger(BaseSqlRepository.class);
	
	/**
	 * JPA entity manager injected for entity lifecycle management.
	 * Used to access the underlying JDBC connection when needed.
	 */
	@PersistenceContext
	protected EntityManager entityManager;

	/**
	 * Gets a database connection from the connection pool.
	 * <p>
	 * Retrieves a JDBC connection through Spring's DataSourceUtils,
	 * ensuring proper connection management and transaction integration.
	 * </p>
	 *
	 * @return The active database connection
	 * @throws SQLException if a database access error occurs
	 */
	protected Connection getConnection() throws SQLException {
		// DataSourceUtils returns the connection bound to the current Spring transaction when one
		// exists. It must therefore be handed back through close(Connection), not closed directly.
		return DataSourceUtils.getConnection(getDataSource());
	}
	
	/**
	 * Retrieves the DataSource from the EntityManagerFactory.
	 * <p>
	 * Extracts the underlying DataSource from the JPA EntityManagerFactory
	 * for use with direct JDBC operations.
	 * </p>
	 *
	 * @return The database connection pool DataSource
	 * @throws SQLException if a database access error occurs
	 */
	protected DataSource getDataSource() throws SQLException{
		// The cast requires the JPA factory to implement EntityManagerFactoryInfo; any other
		// factory throws ClassCastException here.
		EntityManagerFactoryInfo emfi = (EntityManagerFactoryInfo) entityManager.getEntityManagerFactory();
		return emfi.getDataSource();
	}
	
	/**
	 * Safely releases a database connection.
	 * <p>
	 * Returns the connection to the connection pool using Spring's DataSourceUtils,
	 * ensuring proper transaction-aware connection management.
	 * </p>
	 *
	 * @param connection The connection to release
	 */
	protected void close(final Connection connection) {
		if(connection != null) {
			// releaseConnection leaves a transaction-bound connection open for the transaction to
			// finish, and closes only a connection obtained outside one.
			try {
				DataSourceUtils.releaseConnection(connection, this.getDataSource());
			} catch (SQLException e) {
				log.error("Exception :" , e);
			}
		}
	}
	
	/**
	 * Safely closes a JDBC ResultSet.
	 * <p>
	 * Releases database cursor resources by closing the ResultSet after use.
	 * Handles null values and catches any exceptions that might occur during closure.
	 * </p>
	 *
	 * @param resultSet The ResultSet to close
	 */
	protected void close(final ResultSet resultSet) {
		if(resultSet != null) {
			// Close failures are logged and swallowed, so cleanup code never replaces an exception
			// already in flight.
			try {
				resultSet.close();
			} catch (SQLException sqlException) {
				log.error("Exception :", sqlException);
			}
		}
	}
	
	/**
	 * Safely closes a JDBC Statement or PreparedStatement.
	 * <p>
	 * Releases database resources by closing the statement after use.
	 * Handles null values and catches any exceptions that might occur during closure.
	 * </p>
	 *
	 * @param statement The Statement or PreparedStatement to close
	 */
	protected void close(final Statement statement) {
		if(statement != null) {
			// Same rule as for result sets: a failed close is logged, never rethrown.
			try {
				statement.close();
			} catch (SQLException sqlException) {
				log.error("Exception :", sqlException);
			}
		}
	}
	
}
