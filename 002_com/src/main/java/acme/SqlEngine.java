package acme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The generic SQL engine over AppContext's connection pool. The short first argument names the kind
 * of statement for the traces; a row of one column comes back as its value, a row of several as a
 * Vector of values; values are strings (null stays null).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SqlEngine {

	private Connection connection() throws SQLException {
		CConnectionFactory factory = AppContext.connectionFactory;
		Connection connection = factory == null ? null : factory.getConnection();
		if (connection == null) throw new SQLException("no database connection");
		return connection;
	}

	private static void bind(PreparedStatement statement, Vector params) throws SQLException {
		if (params == null) return;
		for (int i = 0; i < params.size(); i++) statement.setObject(i + 1, params.get(i));
	}

	/** The rows of a SELECT, or an empty Vector when it fails. */
	public Vector query(short kind, String sql) {
		return executeQuery(kind, sql, null);
	}

	public Vector executeQuery(short kind, String sql) {
		return executeQuery(kind, sql, null);
	}

	public Vector executeQuery(short kind, String sql, Vector params) {
		Vector rows = new Vector();
		try (PreparedStatement statement = connection().prepareStatement(sql)) {
			bind(statement, params);
			try (ResultSet resultSet = statement.executeQuery()) {
				ResultSetMetaData meta = resultSet.getMetaData();
				int columns = meta.getColumnCount();
				while (resultSet.next()) {
					if (columns == 1) {
						rows.add(resultSet.getString(1));
					} else {
						Vector row = new Vector();
						for (int c = 1; c <= columns; c++) row.add(resultSet.getString(c));
						rows.add(row);
					}
				}
			}
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppContext.logSource, true, "[sql query eng ]  ", "query " + kind + " failed: " + e.getMessage() + " - " + sql);
		}
		return rows;
	}

	/** The number of rows an INSERT/UPDATE/DELETE changed, or -1 when it fails. */
	public int execute(short kind, String sql, Vector params) {
		try (PreparedStatement statement = connection().prepareStatement(sql)) {
			bind(statement, params);
			return statement.executeUpdate();
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppContext.logSource, true, "[sql query eng ]  ", "statement " + kind + " failed: " + e.getMessage() + " - " + sql);
			return -1;
		}
	}

	/** The id (first column of the table, named &lt;table without "table_"&gt;_id) of the row whose column equals value; -1 if none. */
	public int findId(String table, String column, String value) {
		String idColumn = table.replaceFirst("^table_", "") + "_id";
		Vector params = new Vector();
		params.add(value);
		Vector rows = executeQuery((short) 10, "SELECT " + idColumn + " FROM " + table + " WHERE " + column + " = ?", params);
		return rows.isEmpty() || rows.get(0) == null ? -1 : Integer.parseInt((String) rows.get(0));
	}

	/** The schema version (table_db_version), -1 when it can't be read. */
	public int getDatabaseVersion() {
		Vector rows = query((short) 10, "SELECT db_version FROM table_db_version");
		return rows.isEmpty() || rows.get(0) == null ? -1 : Integer.parseInt((String) rows.get(0));
	}

	/** The cipher of the database connection's TLS, "" when it isn't encrypted. */
	public String getSslCipher() {
		Vector rows = query((short) 10, "SHOW SESSION STATUS LIKE 'Ssl_cipher'");
		return rows.isEmpty() ? "" : String.valueOf(((Vector) rows.get(0)).get(1));
	}

	/** The schema as "table.column type" lines, sorted: what the integrity file holds for a sound database. */
	public String getDatabaseDescription() {
		Vector rows = query((short) 10, "SELECT CONCAT(table_name, '.', column_name, ' ', column_type) FROM information_schema.columns"
				+ " WHERE table_schema = DATABASE() ORDER BY table_name, column_name");
		StringBuilder description = new StringBuilder();
		for (Object row : rows) description.append(row).append('\n');
		return description.toString();
	}

	/** The id the last INSERT gave on this connection's pool (AUTO_INCREMENT), -1 if none. */
	public int insert(short kind, String sql, Vector params) {
		try (PreparedStatement statement = connection().prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS)) {
			bind(statement, params);
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				return keys.next() ? keys.getInt(1) : -1;
			}
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppContext.logSource, true, "[sql query eng ]  ", "insert " + kind + " failed: " + e.getMessage() + " - " + sql);
			return -1;
		}
	}
}
