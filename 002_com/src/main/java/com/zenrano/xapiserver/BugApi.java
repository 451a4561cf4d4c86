/*
 * Serves the bug endpoints by building SQL against the integrated bug tables and turning result
 * rows into JSON through rows, with params, ids and placeholders supplying bind values. Detail and
 * tree reads keep the latest revision of each bug through LATEST_DEFECT. Link lookups go through
 * table_def_link, filtered by connector index and node kind. History is read and written in
 * table_history. createBug writes the bug, its first data revision, the tag row and the assignee,
 * SUT and follower rows in that order, then a history entry.
 */
package com.zenrano.xapiserver;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

import acme.DataAccess;

/**
 * The bugs of the integrated tracker (table_def_int*, latest revision of each bug): tree, details,
 * people and SUTs, links and changes, creation from a form. Lists answer as JSON arrays, the rest as
 * ApiResponseHelper's objects. connectorIndex names the tracker (null or "" = 0, the integrated one).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BugApi {

	// Needs table_def_int_data aliased as d; the correlated subquery keeps, for each bug, only the
	// row with the highest revision.
	static final String LATEST_DEFECT = " AND d.revision = (SELECT MAX(revision) FROM table_def_int_data WHERE defect_id = d.defect_id)";

	/** The rows of a SELECT as JSON objects with the given member names, one per column. */
	static JSONArray rows(String sql, Vector params, String... names) {
		JSONArray array = new JSONArray();
		// Query kind 1008 is passed to the SQL engine as it stands.
		for (Object row : DataAccess.getSqlEngine().executeQuery((short) 1008, sql, params)) {
			JSONObject object = new JSONObject();
			for (int c = 0; c < names.length; c++) {
				// A row that is not a Vector is taken as a single value and stored under every
				// name.
				Object value = row instanceof Vector ? ((Vector) row).get(c) : row;
				// org.json's put with a null value removes the key, so SQL nulls are stored as
				// JSONObject.NULL to keep every member present.
				object.put(names[c], value == null ? JSONObject.NULL : value);
			}
			array.put(object);
		}
		return array;
	}

	// Keeps the values in argument order, nulls included, so they line up with the ? marks.
	static Vector params(Object... values) {
		Vector params = new Vector();
		for (Object value : values) params.add(value);
		return params;
	}

	static int connector(String connectorIndex) {
		// Null or blank means connector 0; any other text must parse as an int or
		// NumberFormatException is thrown.
		return connectorIndex == null || connectorIndex.trim().isEmpty() ? 0 : Integer.parseInt(connectorIndex.trim());
	}

	/** The ids of a comma-separated list, as a Vector of Integer. */
	static Vector ids(String csv) {
		Vector ids = new Vector();
		if (csv != null) {
			// Blank entries are skipped, so "3,,5, " gives [3, 5]; a non-numeric entry throws
			// NumberFormatException.
			for (String id : csv.split(",")) {
				if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
			}
		}
		return ids;
	}

	static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		// A count of 3 gives "?,?,?", while 0 gives an empty string, which would leave "IN ()"
		// empty.
		for (int i = 0; i < count; i++) sb.append(i == 0 ? "?" : ",?");
		return sb.toString();
	}

	/** The folders and the bugs whose name contains treeFilter (all when null). */
	public static String getBugsTree(HttpSession session, String treeFilter, String onlyIntegrated, String unused1, String unused2) {
		// A null filter gives "%%", which matches every name; % and _ typed into treeFilter keep
		// their LIKE meaning.
		String filter = "%" + (treeFilter == null ? "" : treeFilter) + "%";
		JSONObject tree = new JSONObject();
		// Only folders that directly hold a bug are listed, so a parent folder appears only if it
		// holds bugs itself.
		tree.put("folders", rows("SELECT folder_id, folder_name, folder_id_2 FROM table_folder WHERE folder_id IN (SELECT folder_id FROM table_def_int) ORDER BY folder_name",
				null, "id", "name", "parentId"));
		tree.put("bugs", rows("SELECT b.defect_id, b.defect_name, b.folder_id, d.status, d.severity, d.priority FROM table_def_int b, table_def_int_data d"
				+ " WHERE d.defect_id = b.defect_id" + LATEST_DEFECT + " AND b.defect_name LIKE ? ORDER BY b.defect_name",
				params(filter), "id", "name", "folderId", "status", "severity", "priority"));
		return tree.toString();
	}

	public static String getBugDetails(HttpSession session, String connectorIndex, String bugId, String frozen) {
		JSONArray found = rows("SELECT b.defect_id, b.defect_name, b.folder_id, b.reporter, b.creation_date, d.revision, d.description, d.step_to_reproduce,"
				+ " d.reproducibility, d.platform, d.os, d.status, d.severity, d.priority, d.completion_percentage"
				+ " FROM table_def_int b, table_def_int_data d WHERE d.defect_id = b.defect_id" + LATEST_DEFECT + " AND b.defect_id = ?",
				params(bugId), "id", "name", "folderId", "reporter", "creationDate", "revision", "description", "stepToReproduce",
				"reproducibility", "platform", "os", "status", "severity", "priority", "completionPercentage");
		// An unknown id, or one with no data row, yields no rows and an error response instead of
		// the details.
		if (found.isEmpty()) return ApiResponseHelper.errorResponseWithMessage("Bug " + bugId + " not found");
		return found.getJSONObject(0).toString();
	}

	public static String getBugAssignedTo(HttpSession session, String bugId) {
		return rows("SELECT u.user_id, u.user_name FROM table_def_int_assigned_to a, table_user u WHERE u.user_id = a.assigned_to AND a.defect_id = ?",
				params(bugId), "id", "name").toString();
	}

	public static String getBugFoundIn(HttpSession session, String bugId) {
		return suts(bugId, "found");
	}

	public static String getBugFixedIn(HttpSession session, String bugId) {
		return suts(bugId, "fixed");
	}

	private static String suts(String bugId, String kind) {
		// kind matches the link table's kind column, and createBug writes only "found".
		return rows("SELECT s.sut_id, s.sut_name, s.sut_version FROM table_def_int_sut l, table_sut s WHERE s.sut_id = l.sut_id AND l.defect_id = ? AND l.kind = ?",
				params(bugId, kind), "id", "name", "version").toString();
	}

	public static String getBugLinkedRequirements(HttpSession session, String connectorIndex, String bugId) {
		return linked(connectorIndex, ids(bugId), "requirement", "table_req_int", "requirement_id", "requirement_name");
	}

	public static String getBugLinkedSpecifications(HttpSession session, String connectorIndex, String bugId) {
		return linked(connectorIndex, ids(bugId), "specification", "table_spec", "specification_id", "specification_name");
	}

	public static String getBugLinkedTests(HttpSession session, String connectorIndex, String bugIds) {
		return linked(connectorIndex, ids(bugIds), "test", "table_test", "test_id", "test_name");
	}

	public static String getBugLinkedSessions(HttpSession session, String connectorIndex, String bugId) {
		return linked(connectorIndex, ids(bugId), "session", "table_sess", "session_id", "session_name");
	}

	private static String linked(String connectorIndex, Vector bugIds, String kind, String table, String idColumn, String nameColumn) {
		// An empty id list would make an empty IN clause, so an empty array is returned without a
		// query.
		if (bugIds.isEmpty()) return new JSONArray().toString();
		// Bind values must follow the marks: connector index, node kind, then each bug id.
		Vector params = params(connector(connectorIndex), kind);
		params.addAll(bugIds);
		// Table and column names are written into the SQL text rather than bound, so only the four
		// callers' literals go there. DISTINCT includes defect_id, so a node linked to two of the
		// listed bugs comes back once per bug.
		return rows("SELECT DISTINCT t." + idColumn + ", t." + nameColumn + ", l.defect_id FROM table_def_link l, " + table + " t"
				+ " WHERE t." + idColumn + " = l.node_id AND l.conn_index = ? AND l.node_kind = ? AND l.defect_id IN (" + placeholders(bugIds.size()) + ")"
				+ " ORDER BY t." + nameColumn, params, "id", "name", "bugId").toString();
	}

	public static String getBugChanges(HttpSession session, String bugId) {
		return changes("bug", bugId);
	}

	/** The history of a node, newest first. */
	static String changes(String kind, String nodeId) {
		// The LEFT JOIN keeps entries whose user has no table_user row, with userName null, and
		// history_id descending puts the newest first.
		return rows("SELECT h.change_date, h.user_id, u.user_name, h.change_text FROM table_history h LEFT JOIN table_user u ON u.user_id = h.user_id"
				+ " WHERE h.node_kind = ? AND h.node_id = ? ORDER BY h.history_id DESC", params(kind, nodeId), "date", "userId", "userName", "change").toString();
	}

	static void history(HttpSession session, String kind, int nodeId, String text) {
		// The user id comes from the session's user_id attribute, which is null when the attribute
		// is unset.
		DataAccess.getSqlEngine().execute((short) 4, "INSERT INTO table_history (node_kind, node_id, user_id, change_text) VALUES (?, ?, ?, ?)",
				params(kind, nodeId, session.getAttribute("user_id"), text));
	}

	/**
	 * Creates a bug in parentFolderId from the request's form (1 name, 2 description, 3 status,
	 * 4 severity, 5 priority, 6 steps to reproduce, 7 reproducibility, 8 platform, 9 os) with its
	 * assignees, found-in SUTs and followers (comma-separated ids); answers {"result":"success","bugId":id}.
	 */
	public static String createBug(HttpSession session, HttpServletRequest request, String parentFolderId, String assignedToIds, String foundInIds, String followerIds) {
		// The body is read once, and each field is then taken from it by number.
		String form = ApiResponseHelper.readRequestBody(request);
		String name = ApiResponseHelper.getFormStringValue(form, 1);
		if (name == null || name.trim().isEmpty()) return ApiResponseHelper.badRequestResponse("name is missing");
		// The folder is checked before anything is written, so a bad folder id leaves no partial
		// bug.
		Vector folder = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT folder_id FROM table_folder WHERE folder_id = ?", params(parentFolderId));
		if (folder.isEmpty()) return ApiResponseHelper.badRequestResponse("parent folder " + parentFolderId + " doesn't exist");
		// The new defect id comes back from insert; a negative value stops creation and is
		// returned in the same response shape.
		int bugId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_def_int (folder_id, defect_name, reporter) VALUES (?, ?, ?)",
				params(parentFolderId, name, session.getAttribute("user_id")));
		if (bugId < 0) return ApiResponseHelper.idResultResponse(bugId, "bugId");
		// The first data row is revision 1; fields 3 to 5 are read as ints, and fields 7 to 9
		// default to empty text through value().
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_def_int_data (defect_id, revision, description, status, severity, priority, step_to_reproduce,"
				+ " reproducibility, platform, os) VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?, ?)",
				params(bugId, ApiResponseHelper.getFormStringValue(form, 2), ApiResponseHelper.getFormIntValue(form, 3), ApiResponseHelper.getFormIntValue(form, 4),
						ApiResponseHelper.getFormIntValue(form, 5), ApiResponseHelper.getFormStringValue(form, 6), value(form, 7), value(form, 8), value(form, 9)));
		// The revision-1 row is tagged with tag 10 through its data_id, so this must run after the
		// data insert.
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_def_int_data_tag (data_id, tag_id) SELECT data_id, 10 FROM table_def_int_data WHERE defect_id = ? AND revision = 1",
				params(bugId));
		// Each list goes through ids(), so a null or blank list adds nothing, while a bad id
		// throws after the bug rows already exist.
		for (Object userId : ids(assignedToIds))
			DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_def_int_assigned_to (defect_id, assigned_to) VALUES (?, ?)", params(bugId, userId));
		for (Object sutId : ids(foundInIds))
			DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_def_int_sut (defect_id, sut_id, kind) VALUES (?, ?, 'found')", params(bugId, sutId));
		for (Object userId : ids(followerIds))
			DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_def_int_follower (defect_id, user_id) VALUES (?, ?)", params(bugId, userId));
		// The history entry is written last, after every row of the bug.
		history(session, "bug", bugId, "created");
		return ApiResponseHelper.idResultResponse(bugId, "bugId");
	}

	private static String value(String form, int id) {
		String value = ApiResponseHelper.getFormStringValue(form, id);
		// A missing field becomes empty text, so these columns never receive null from here.
		return value == null ? "" : value;
	}

	/**
	 * The condition (" AND defect_id IN (...)", "" without a filter) that keeps the bugs whose name
	 * contains treeFilter, for the reports' queries.
	 */
	public static String buildWhereClause(HttpSession session, String treeFilter, String onlyIntegrated, String mode, String unused) {
		// A null or blank filter adds no condition, so the reports keep every bug.
		if (treeFilter == null || treeFilter.trim().isEmpty()) return "";
		Vector ids = new Vector();
		// The name pattern is bound for this lookup, and the matching ids are then written into
		// the clause as a literal list by SqlEngine.idList.
		for (Object row : DataAccess.getEngine().rows("SELECT defect_id FROM table_def_int WHERE defect_name LIKE ?", "%" + treeFilter + "%")) ids.add(((Vector) row).get(0));
		return " AND defect_id IN (" + acme.SqlEngine.idList(ids) + ")";
	}
}
