/*
 * Forwards every Driver call unchanged to the wrapped driver, so DriverManager is handed a driver
 * of a class it can see while the work is done by the driver from the other class loader.
 */
package com.zenrano.xcommon;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver loaded by another class loader, registered with the DriverManager through this
 * class (which the DriverManager can see).
 */
public class CDriverWrapper implements Driver {

	private final Driver driver;

	public CDriverWrapper(Driver driver) {
		this.driver = driver;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// Returns whatever the wrapped driver returns, including null for a URL it does not
		// accept, which lets DriverManager move on to the next registered driver.
		return driver.connect(url, info);
	}

	public boolean acceptsURL(String url) throws SQLException {
		return driver.acceptsURL(url);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return driver.getPropertyInfo(url, info);
	}

	public int getMajorVersion() {
		return driver.getMajorVersion();
	}

	public int getMinorVersion() {
		return driver.getMinorVersion();
	}

	public boolean jdbcCompliant() {
		return driver.jdbcCompliant();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return driver.getParentLogger();
	}
}
