package com.zenrano.xcommon;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * JDBC connections to one database, shared round robin among at most {@code maxConnections}
 * open connections; a closed or broken connection is replaced when it comes round again.
 * SSH tunnelling is not built in: with it enabled the factory traces a warning and connects
 * straight to the URL.
 */
public class CConnectionFactory {

	private final String url;
	private final String username;
	private final String password;
	private final int maxConnections;
	private final List<Connection> connections = new ArrayList<Connection>();
	private int next = 0;

	private CConnectionFactory(String url, String username, String password, int maxConnections) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.maxConnections = Math.max(1, maxConnections);
	}

	public static CConnectionFactory getInstance(String url, String username, String password, int maxConnections,
			boolean sshTunnelingEnabled, String sshServer, int sshPort, boolean sshUseLogin, String sshUsername, String sshPassword,
			int sshSourcePort, int sshDestinationPort) {
		if (sshTunnelingEnabled)
			CTraceUtils.trace((short) 2, (short) 3, true, "[connection    ]  ", "SSH tunnelling to " + sshServer + " is not available: connecting directly");
		return new CConnectionFactory(url, username, password, maxConnections);
	}

	/** A working connection, or null when the database can't be reached. */
	public synchronized Connection getConnection() {
		try {
			if (connections.size() < maxConnections) {
				Connection connection = DriverManager.getConnection(url, username, password);
				connections.add(connection);
				return connection;
			}
			next = (next + 1) % connections.size();
			Connection connection = connections.get(next);
			if (connection.isClosed() || !connection.isValid(5)) {
				try {
					connection.close();
				} catch (SQLException ignored) {
				}
				connection = DriverManager.getConnection(url, username, password);
				connections.set(next, connection);
			}
			return connection;
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, (short) 3, true, "[connection    ]  ", "couldn't connect to " + url + ": " + e.getMessage());
			return null;
		}
	}

	/** Hands a connection back: the pool keeps it open for its next caller. */
	public void freeConnection(Connection connection) {
	}

	/** Closes the pooled connections above {@code limit}; returns how many were closed. */
	public synchronized int freeConnections(int limit) {
		int closed = 0;
		while (connections.size() > Math.max(0, limit)) {
			try {
				connections.remove(connections.size() - 1).close();
			} catch (SQLException ignored) {
			}
			closed++;
		}
		next = 0;
		return closed;
	}

}
