/*
 * Serves the integrated connector's requirements as JSON strings, each public method building one
 * SQL query, or a short series of statements, on BugApi's helpers rows, params, ids, placeholders
 * and connector. Requirement data is kept in revisions, and the tree and detail reads keep only
 * each requirement's highest revision through LATEST_REQUIREMENT. The link readers share linked,
 * and the result readers share results; these differ only in table and column names or a testcase
 * condition. Link writes go through link, which adds a history entry afterwards. createRequirement
 * inserts the requirement row before its first data row and tag, because both later statements
 * need the new id.
 */
package com.zenrano.xapiserver;

import static com.zenrano.xapiserver.BugApi.connector;
import static com.zenrano.xapiserver.BugApi.ids;
import static com.zenrano.xapiserver.BugApi.params;
import static com.zenrano.xapiserver.BugApi.placeholders;
import static com.zenrano.xapiserver.BugApi.rows;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

import acme.DataAccess;

/**
 * The requirements of the integrated connector (table_req_int*, latest revision of each): tree,
 * details, links to requirements, SUTs, specifications, tests and bugs, the results of the linked
 * tests, changes, creation from a form and link updates. Answers as BugApi's.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BugFilterBuilder {

	// Correlated subquery added after a join on d.requirement_id: for each requirement it keeps
	// only the data row whose revision equals that requirement's maximum, so revisions 1, 2 and 3
	// give one row, revision 3. It starts with AND, so it must follow an existing WHERE condition,
	// and it needs the data table to be aliased d.
	static final String LATEST_REQUIREMENT = " AND d.revision = (SELECT MAX(revision) FROM table_req_int_data WHERE requirement_id = d.requirement_id)";

	// A null treeFilter becomes "%%", which matches every non-null name; "abc" becomes "%abc%", a
	// substring match. Folders are not filtered by name, only by holding at least one integrated
	// requirement directly, so a filtered tree can list folders whose requirements were all
	// filtered out.
	public static String getRequirementsTree(HttpSession session, String treeFilter, String onlyIntegrated, String unused1, String unused2) {
		String filter = "%" + (treeFilter == null ? "" : treeFilter) + "%";
		JSONObject tree = new JSONObject();
		tree.put("folders", rows("SELECT folder_id, folder_name, folder_id_2 FROM table_folder WHERE folder_id IN (SELECT folder_id FROM table_req_int) ORDER BY folder_name",
				null, "id", "name", "parentId"));
		tree.put("requirements", rows("SELECT r.requirement_id, r.requirement_name, r.folder_id, d.status, d.priority FROM table_req_int r, table_req_int_data d"
				+ " WHERE d.requirement_id = r.requirement_id" + LATEST_REQUIREMENT + " AND r.requirement_name LIKE ? ORDER BY r.requirement_name",
				params(filter), "id", "name", "folderId", "status", "priority"));
		return tree.toString();
	}

	public static String getRequirementDetails(HttpSession session, String connectorIndex, String requirementId, String frozen) {
		// The join drops a requirement that has no data row, so such an id gets the same not-found
		// answer as an unknown id.
		JSONArray found = rows("SELECT r.requirement_id, r.requirement_name, r.folder_id, d.revision, d.requirement_description, d.description_language, d.status, d.priority"
				+ " FROM table_req_int r, table_req_int_data d WHERE d.requirement_id = r.requirement_id" + LATEST_REQUIREMENT + " AND r.requirement_id = ?",
				params(requirementId), "id", "name", "folderId", "revision", "description", "descriptionLanguage", "status", "priority");
		if (found.isEmpty()) return ApiResponseHelper.errorResponseWithMessage("Requirement " + requirementId + " not found");
		// The first matching row is answered as a bare object, not wrapped in an array as the list
		// readers' answers are.
		return found.getJSONObject(0).toString();
	}

	public static String getLinkedRequirements(HttpSession session, String connectorIndex, String requirementIds) {
		return linked(connectorIndex, requirementIds, "table_req_req", "linked_requirement_id", "table_req_int", "requirement_id", "requirement_name");
	}

	public static String getLinkedSuts(HttpSession session, String connectorIndex, String requirementIds) {
		return linked(connectorIndex, requirementIds, "table_sut_req", "sut_id", "table_sut", "sut_id", "sut_name");
	}

	public static String getLinkedSpecifications(HttpSession session, String connectorIndex, String requirementIds) {
		return linked(connectorIndex, requirementIds, "table_req_spec", "specification_id", "table_spec", "specification_id", "specification_name");
	}

	public static String getLinkedTests(HttpSession session, String connectorIndex, String requirementIds) {
		return linked(connectorIndex, requirementIds, "table_req_test", "test_id", "table_test", "test_id", "test_name");
	}

	private static String linked(String connectorIndex, String requirementIds, String linkTable, String linkColumn, String table, String idColumn, String nameColumn) {
		// An empty id list answers [] before any query, which also avoids writing an empty IN ().
		Vector requirements = ids(requirementIds);
		if (requirements.isEmpty()) return new JSONArray().toString();
		// The parameter order follows the ? marks: the connector index for conn_index first, then
		// one value per placeholder. For example, ids 4 and 9 give IN (?, ?) and the parameters
		// [connector, 4, 9].
		Vector params = params(connector(connectorIndex));
		params.addAll(requirements);
		// DISTINCT removes repeated link rows, but because l.requirement_id is selected, an item
		// linked to two of the asked requirements comes back once for each.
		return rows("SELECT DISTINCT t." + idColumn + ", t." + nameColumn + ", l.requirement_id FROM " + linkTable + " l, " + table + " t"
				+ " WHERE t." + idColumn + " = l." + linkColumn + " AND l.conn_index = ? AND l.requirement_id IN (" + placeholders(requirements.size()) + ")"
				+ " ORDER BY t." + nameColumn, params, "id", "name", "requirementId").toString();
	}

	/** The bugs linked to the requirement (the bug side of table_def_link). */
	public static String getLinkedBugs(HttpSession session, String connectorIndex, String requirementId) {
		// Bug links sit in one table for several node kinds, so the requirement is matched by
		// node_kind 'requirement' plus node_id; the parameters are the connector index, then the
		// requirement id.
		return rows("SELECT DISTINCT b.defect_id, b.defect_name FROM table_def_link l, table_def_int b WHERE b.defect_id = l.defect_id"
				+ " AND l.conn_index = ? AND l.node_kind = 'requirement' AND l.node_id = ? ORDER BY b.defect_name",
				params(connector(connectorIndex), requirementId), "id", "name").toString();
	}

	/** The results of the tests linked to the requirement, by session (testcase 0 = the test's own result). */
	public static String getResultsForTests(HttpSession session, String connectorIndex, String requirementId) {
		// Rows with testcase_id 0 are the test-level results; getResultsForTestcases takes all the
		// other rows through "<> 0".
		return results(connectorIndex, requirementId, "= 0");
	}

	public static String getResultsForTestcases(HttpSession session, String connectorIndex, String requirementId) {
		return results(connectorIndex, requirementId, "<> 0");
	}

	private static String results(String connectorIndex, String requirementId, String testcaseCondition) {
		// testcaseCondition is pasted into the SQL after r.testcase_id, so it must be a complete
		// comparison such as "= 0". Each stored result gives its own row, newest first, so a test
		// run in three sessions appears three times.
		return rows("SELECT r.test_id, t.test_name, r.testcase_id, r.session_id, r.result, r.result_date FROM table_req_test l, table_test t, table_test_result r"
				+ " WHERE l.conn_index = ? AND l.requirement_id = ? AND t.test_id = l.test_id AND r.test_id = l.test_id AND r.testcase_id " + testcaseCondition
				+ " ORDER BY r.result_date DESC", params(connector(connectorIndex), requirementId),
				"testId", "testName", "testcaseId", "sessionId", "result", "date").toString();
	}

	public static String getChanges(HttpSession session, String requirementId) {
		// Delegates to BugApi.changes with the node kind "requirement", the same kind that link
		// and createRequirement record history under.
		return BugApi.changes("requirement", requirementId);
	}

	/**
	 * Creates a requirement in parentFolderId from the request's form (2 name, 3 description,
	 * 4 priority, 5 status, 6 description language); answers {"result":"success","requirementId":id}.
	 */
	public static String createRequirement(HttpSession session, HttpServletRequest request, String parentFolderId) {
		// The body is read once, and every field below is looked up in this one string by its
		// position.
		String form = ApiResponseHelper.readRequestBody(request);
		String name = ApiResponseHelper.getFormStringValue(form, 2);
		// A blank name stops here, before any database change.
		if (name == null || name.trim().isEmpty()) return ApiResponseHelper.badRequestResponse("name is missing");
		// The parent folder is checked first, so a missing folder gets a bad request instead of a
		// requirement inserted under it.
		Vector folder = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT folder_id FROM table_folder WHERE folder_id = ?", params(parentFolderId));
		if (folder.isEmpty()) return ApiResponseHelper.badRequestResponse("parent folder " + parentFolderId + " doesn't exist");
		int requirementId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_req_int (folder_id, requirement_name) VALUES (?, ?)", params(parentFolderId, name));
		// A negative id means the row was not created; it is passed on unchanged, and no data row,
		// tag or history entry is written.
		if (requirementId < 0) return ApiResponseHelper.idResultResponse(requirementId, "requirementId");
		String language = ApiResponseHelper.getFormStringValue(form, 6);
		// The first data row always gets revision 1, which LATEST_REQUIREMENT returns until a
		// higher revision exists; a null language is stored as "". Status (field 5) is bound
		// before priority (field 4) to match the column list.
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_req_int_data (requirement_id, revision, requirement_description, description_language, status, priority)"
				+ " VALUES (?, 1, ?, ?, ?, ?)", params(requirementId, ApiResponseHelper.getFormStringValue(form, 3), language == null ? "" : language,
						ApiResponseHelper.getFormIntValue(form, 5), ApiResponseHelper.getFormIntValue(form, 4)));
		// Must run after the data insert, since it selects the data_id that insert created and
		// tags revision 1 with tag id 10.
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_req_int_data_tag (data_id, tag_id) SELECT data_id, 10 FROM table_req_int_data WHERE requirement_id = ? AND revision = 1",
				params(requirementId));
		// History is written only after both inserts, under the new numeric id.
		BugApi.history(session, "requirement", requirementId, "created");
		return ApiResponseHelper.idResultResponse(requirementId, "requirementId");
	}

	public static String linkSuts(HttpSession session, HttpServletRequest request, String connectorIndex, String requirementId) {
		return link(session, request, connectorIndex, requirementId, "table_sut_req", "sut_id", "SUT");
	}

	public static String linkSpecifications(HttpSession session, HttpServletRequest request, String connectorIndex, String requirementId) {
		return link(session, request, connectorIndex, requirementId, "table_req_spec", "specification_id", "specification");
	}

	public static String linkTests(HttpSession session, HttpServletRequest request, String connectorIndex, String requirementId) {
		return link(session, request, connectorIndex, requirementId, "table_req_test", "test_id", "test");
	}

	/** Links the requirement to the ids of the body ({"list":{"object":[{"id":..}]}}) that aren't linked yet. */
	private static String link(HttpSession session, HttpServletRequest request, String connectorIndex, String requirementId, String table, String column, String what) {
		// Each id in the body gets an insert attempt. INSERT IGNORE leaves links that already
		// exist as they are, and linked adds up execute's answers with any negative answer counted
		// as 0.
		Vector ids = ApiResponseHelper.parseIdList(ApiResponseHelper.readRequestBody(request));
		int index = connector(connectorIndex);
		int linked = 0;
		for (Object id : ids) {
			linked += Math.max(0, DataAccess.getSqlEngine().execute((short) 2, "INSERT IGNORE INTO " + table + " (requirement_id, " + column + ", conn_index) VALUES (?, ?, ?)",
					params(requirementId, id, index)));
		}
		// The history entry is written even when linked is 0, and it lists every id sent.
		// requirementId is trimmed before parsing, so " 12 " gives 12.
		BugApi.history(session, "requirement", Integer.parseInt(requirementId.trim()), "linked to " + what + " " + ids);
		return ApiResponseHelper.resultResponse(linked, linked + " link(s) created");
	}

	/**
	 * The condition (" AND requirement_id IN (...)", "" without a filter) that keeps the requirements whose name
	 * contains treeFilter, for the reports' queries.
	 */
	public static String buildWhereClause(HttpSession session, String treeFilter, String onlyIntegrated, String mode, String unused) {
		// A null or blank filter gives "", which leaves the caller's query unfiltered. Otherwise
		// the matching ids are inlined through SqlEngine.idList rather than bound as parameters,
		// so the text can be appended after an existing WHERE condition of any query that has a
		// requirement_id column.
		if (treeFilter == null || treeFilter.trim().isEmpty()) return "";
		Vector ids = new Vector();
		for (Object row : DataAccess.getEngine().rows("SELECT requirement_id FROM table_req_int WHERE requirement_name LIKE ?", "%" + treeFilter + "%")) ids.add(((Vector) row).get(0));
		return " AND requirement_id IN (" + acme.SqlEngine.idList(ids) + ")";
	}
}
