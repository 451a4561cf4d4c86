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

	/**
	 * The rows of a SELECT as a map by the first column (an Integer): kind 1003 groups the rows as
	 * CNameAndIdArrayDescriptor (the second column's name, the third column's ids, e.g. a folder, its
	 * children or its nodes); kind 1008 keeps each row's other columns as a Vector of strings.
	 */
	public java.util.HashMap executeQuery(short kind, String sql) {
		java.util.HashMap map = new java.util.LinkedHashMap();
		for (Object row : executeQuery(kind, sql, null)) {
			Vector columns = row instanceof Vector ? (Vector) row : values(row);
			Integer id = Integer.valueOf((String) columns.get(0));
			if (kind == 1003) {
				com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor group = (com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor) map.get(id);
				if (group == null) map.put(id, group = new com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor((String) columns.get(1), null));
				if (columns.size() > 2 && columns.get(2) != null) group.idArray.add(Integer.valueOf((String) columns.get(2)));
			} else {
				map.put(id, new Vector(columns.subList(1, columns.size())));
			}
		}
		return map;
	}

	public java.util.HashMap runQuery(short kind, String sql) { return executeQuery(kind, sql); }
	public java.util.HashMap selectToMap(short kind, String sql) { return executeQuery(kind, sql); }
	public java.util.HashMap queryTree(short kind, String sql) { return executeQuery(kind, sql); }
	public java.util.HashMap queryToHashMap(short kind, String sql) { return executeQuery(kind, sql); }
	public java.util.HashMap queryMap(short kind, String sql) { return executeQuery(kind, sql); }
	public java.util.HashMap selectMap(short kind, String sql) { return executeQuery(kind, sql); }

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

	private static Vector values(Object... params) {
		Vector vector = new Vector();
		for (Object param : params) vector.add(param);
		return vector;
	}

	/** The rows of a SELECT with the given parameters, each a Vector of its columns' strings (also for one column). */
	public Vector rows(String sql, Object... params) {
		Vector rows = new Vector();
		for (Object row : executeQuery((short) 10, sql, values(params))) {
			rows.add(row instanceof Vector ? row : values(row));
		}
		return rows;
	}

	/** The first column of the first row, null when there is none. */
	public String value(String sql, Object... params) {
		Vector rows = rows(sql, params);
		return rows.isEmpty() ? null : (String) ((Vector) rows.get(0)).get(0);
	}

	/** The rows changed by an INSERT/UPDATE/DELETE with the given parameters, -1 when it fails. */
	public int update(String sql, Object... params) {
		return execute((short) 2, sql, values(params));
	}

	/** The AUTO_INCREMENT id an INSERT with the given parameters gave, -1 when it fails. */
	public int insertRow(String sql, Object... params) {
		return insert((short) 2, sql, values(params));
	}

	/** The rows of a SELECT as XML: &lt;row&gt; elements in open/close, the columns as attributes named by their labels. */
	public String xml(String open, String close, String row, String sql, Object... params) {
		StringBuilder xml = new StringBuilder(open);
		try (PreparedStatement statement = connection().prepareStatement(sql)) {
			bind(statement, values(params));
			try (ResultSet resultSet = statement.executeQuery()) {
				ResultSetMetaData meta = resultSet.getMetaData();
				while (resultSet.next()) {
					xml.append('<').append(row);
					for (int c = 1; c <= meta.getColumnCount(); c++) {
						String value = resultSet.getString(c);
						xml.append(' ').append(meta.getColumnLabel(c)).append("=\"").append(escapeXml(value == null ? "" : value)).append('"');
					}
					xml.append("/>");
				}
			}
		} catch (SQLException e) {
			CTraceUtils.trace((short) 1, AppContext.logSource, true, "[sql query eng ]  ", "query failed: " + e.getMessage() + " - " + sql);
		}
		return xml.append(close).toString();
	}

	public static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The ids of a Vector or comma-separated list as "1,2,3" (integers only, for an IN list); "0" when empty. */
	public static String idList(Object ids) {
		StringBuilder list = new StringBuilder();
		for (Object id : ids instanceof Vector ? (Vector) ids : values((Object[]) String.valueOf(ids).split(","))) {
			if (String.valueOf(id).trim().isEmpty()) continue;
			list.append(list.length() == 0 ? "" : ",").append(Integer.parseInt(String.valueOf(id).trim()));
		}
		return list.length() == 0 ? "0" : list.toString();
	}

	// ---- histories (table_history: the node type and id, the user, the date, the action and its text) ----

	public int addHistoryEntry(String nodeType, String nodeId, String date, String userId, String action, String text) {
		return update("INSERT INTO table_history (node_kind, node_id, user_id, change_date, action_id, change_text) VALUES (?, ?, ?, ?, ?, ?)",
				nodeType, nodeId, userId == null || "null".equals(userId) ? "0" : userId, date, action, text);
	}

	/** One entry a node; texts holds each node's text (missing ones are empty). */
	public int addHistoryEntries(String nodeType, Vector nodeIds, Vector texts, String date, String userId, String action) {
		int result = 0;
		for (int i = 0; i < nodeIds.size() && result >= 0; i++) {
			result = addHistoryEntry(nodeType, String.valueOf(nodeIds.get(i)), date, userId, action, i < texts.size() ? String.valueOf(texts.get(i)) : "");
		}
		return result;
	}

	// ---- the glossary (table_definition: a term's name and description) ----

	public int updateTermById(String termId, String description) {
		return update("UPDATE table_definition SET definition_description = ? WHERE definition_id = ?", description, termId);
	}

	/** Adds a term; its id. */
	public int insertTerm(String name, String description) {
		return insertRow("INSERT INTO table_definition (definition_name, definition_description) VALUES (?, ?)", name, description);
	}

	// ---- the SUTs' links to requirements (table_sut_req), as the requirement import writes them ----

	/** The SUT of the name and type in the folder; -1 if none. */
	public int findSutId(String name, String type, String folderId) {
		String id = value("SELECT sut_id FROM table_sut WHERE sut_name = ? AND sut_type = ? AND folder_id = ?", name, type, folderId);
		return id == null ? -1 : Integer.parseInt(id);
	}

	/** The node (the table's "&lt;x&gt;_id" for its "&lt;x&gt;_name" column) of the name in the folder; -1 if none. */
	public int findRequirementId(String table, String nameColumn, String name, String folderColumn, String folderId) {
		String id = value("SELECT " + nameColumn.replaceFirst("_name$", "_id") + " FROM " + table + " WHERE " + nameColumn + " = ? AND " + folderColumn + " = ?", name, folderId);
		return id == null ? -1 : Integer.parseInt(id);
	}

	/** The requirements linked to the SUTs, as &lt;object&gt;s. */
	public String buildLinkQuery(java.util.Hashtable params, Vector sutIds, String locale) {
		return xml("<objects>", "</objects>", "object", "SELECT DISTINCT requirement_id AS id FROM table_sut_req WHERE sut_id IN (" + idList(sutIds) + ") ORDER BY 1");
	}

	/** Links the requirements to the SUT; the links made. */
	public int createLinks(java.util.Hashtable params, Vector requirementIds, String sutId) {
		int created = 0;
		for (Object id : requirementIds) {
			if (update("INSERT INTO table_sut_req (sut_id, requirement_id, conn_index) VALUES (?, ?, 0)", sutId, id) > 0) created++;
		}
		return created;
	}

	public int addLinkHistory(String nodeType, String nodeId, String date, String userId, String action, String text) {
		return addHistoryEntry(nodeType, nodeId, date, userId, action, text);
	}

	// ---- statistics: defect history snapshots (table_defect_history) and SUT results (table_sut_stats) ----

	/** The counts of the integrated tracker's current bugs in the folders, by status (history type 1), severity (2) or priority (3), as XML. */
	public String buildHistoryQuery(int connectorIndex, short historyType, java.util.ArrayList folderIds) {
		String column = historyType == 2 ? "severity" : historyType == 3 ? "priority" : "status";
		return xml("<history type=\"" + historyType + "\">", "</history>", "count", "SELECT d." + column + " AS value, COUNT(*) AS count FROM table_def_int b, table_def_int_data d,"
				+ " table_def_int_data_tag t WHERE d.defect_id = b.defect_id AND t.data_id = d.data_id AND t.tag_id = 10 AND b.folder_id IN (" + idList(new Vector(folderIds))
				+ ") GROUP BY d." + column + " ORDER BY 1");
	}

	/** The same counts for one project of a tracker: only the integrated one's (connector type 1) are at hand; null for an outside tracker. */
	public String buildHistoryQuery(int connectorIndex, short historyType, int projectId) {
		if (connectorIndex >= AppContext.connectorTypes.length || AppContext.connectorTypes[connectorIndex] != 1) return null;
		return buildHistoryQuery(connectorIndex, historyType, new java.util.ArrayList(java.util.List.of(projectId)));
	}

	/** The projects of the tracker: the integrated one's are the folders holding bugs. */
	public String getProjectsXml() {
		return xml("<projects>", "</projects>", "project", "SELECT DISTINCT folder_id AS id FROM table_def_int ORDER BY 1");
	}

	/** The project ids of each tracker kind: 7 (the integrated tracker's) -&gt; the folders holding bugs. */
	public java.util.HashMap getProjectIdLists() {
		java.util.HashMap lists = new java.util.HashMap();
		java.util.ArrayList folders = new java.util.ArrayList();
		for (Object row : rows("SELECT DISTINCT folder_id FROM table_def_int ORDER BY 1")) folders.add(Integer.valueOf((String) ((Vector) row).get(0)));
		lists.put(7, folders);
		return lists;
	}

	/** The snapshot stored for the tracker, type, project and count key (e.g. the day); "" when there is none. */
	public String fetchHistoryKey(int connectorIndex, short historyType, int projectId, String countValues) {
		String id = value("SELECT history_id FROM table_defect_history WHERE connector_index = ? AND history_type = ? AND project_id = ? AND count_values = ?",
				connectorIndex, historyType, projectId, countValues);
		return id == null ? "" : id;
	}

	public int updateHistory(int connectorIndex, short historyType, int projectId, String historyId, String countValues, String xml) {
		return update("UPDATE table_defect_history SET history_xml = ?, history_date = NOW() WHERE history_id = ?", xml, historyId);
	}

	public int insertHistory(int connectorIndex, short historyType, int projectId, String countValues, String xml) {
		return insertRow("INSERT INTO table_defect_history (connector_index, history_type, project_id, count_values, history_xml) VALUES (?, ?, ?, ?, ?)",
				connectorIndex, historyType, projectId, countValues, xml);
	}

	/** The counts of the results of the SUT's sessions (table_test_result), as XML. */
	public String fetchSutStats(javax.servlet.http.HttpSession session, short historyType, int sutId) {
		return xml("<stats type=\"" + historyType + "\">", "</stats>", "count", "SELECT r.result AS value, COUNT(*) AS count FROM table_test_result r, table_sess s"
				+ " WHERE s.session_id = r.session_id AND s.sut_id = ? GROUP BY r.result ORDER BY 1", sutId);
	}

	public String fetchSutStatsKey(short historyType, int sutId, String countValues) {
		String id = value("SELECT sut_stats_id FROM table_sut_stats WHERE history_type = ? AND sut_id = ? AND count_values = ?", historyType, sutId, countValues);
		return id == null ? "" : id;
	}

	public int updateSutStats(short historyType, int sutId, String sutStatsId, String countValues, String xml) {
		return update("UPDATE table_sut_stats SET stats_xml = ?, stats_date = NOW() WHERE sut_stats_id = ?", xml, sutStatsId);
	}

	public int insertSutStats(short historyType, int sutId, String countValues, String xml) {
		return insertRow("INSERT INTO table_sut_stats (history_type, sut_id, count_values, stats_xml) VALUES (?, ?, ?, ?)", historyType, sutId, countValues, xml);
	}

	/** The test categories (launchers): &lt;categories&gt;&lt;category id name jarName/&gt;. */
	public String getCategoryXml() {
		return xml("<categories>", "</categories>", "category", "SELECT category_id AS id, category_name AS name, jar_name AS jarName FROM table_category ORDER BY 1");
	}

	public org.w3c.dom.Node getSutXml() {
		return com.zenrano.xcommon.CXmlDocumentFactory.createXMLDoc(xml("<objects>", "</objects>", "object", "SELECT sut_id AS id, sut_name AS name FROM table_sut ORDER BY 1"));
	}
}
