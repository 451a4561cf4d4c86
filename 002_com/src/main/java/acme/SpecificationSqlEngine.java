package acme;

import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CSpecificationCoverageDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;

/**
 * The SQL engine of the specifications: table_spec (name, folder, freeze status 0 / 1 frozen / 2
 * field update submitted, archived), their versions table_spec_data (each a data row: revision,
 * status, description, type, coverage criteria, SMART and INVEST scores, coverage), the time tags of
 * the versions table_spec_data_tag (tag 10 = the current version), the versions' custom field values
 * table_spec_cf, the links to requirements table_req_spec and to tests table_spec_test, and the
 * specifications a specification's lifecycle goes through table_spec_lifecycle. A specification's
 * "parent id" is the data row of its current version. DataAccess hands it out as the specification
 * reader, writer, table, relation and tree engines.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SpecificationSqlEngine extends SqlEngine {

	public static final String CURRENT = "10";

	static final String VERSION_COLUMNS = "d.data_id, d.revision, d.status, d.specification_description, d.type_id, d.coverage_criteria, d.coverage,"
			+ " d.smart_s, d.smart_m, d.smart_a, d.smart_r, d.smart_t, d.smart_score, d.invest_i, d.invest_n, d.invest_v, d.invest_e, d.invest_s,"
			+ " d.invest_t, d.invest_score, d.priority, d.creation_date";

	static final String SUMMARY = "SELECT s.specification_id AS id, s.specification_name AS name, s.folder_id AS folderId, d.revision, d.status,"
			+ " d.coverage, s.freeze_status AS freezeStatus FROM table_spec s, table_spec_data d, table_spec_data_tag t"
			+ " WHERE d.specification_id = s.specification_id AND t.data_id = d.data_id AND t.tag_id = ?";

	static String tag(String timetag) {
		return timetag != null && timetag.matches("\\d+") ? timetag : CURRENT;
	}

	static Node node(String xml) {
		return CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
	}

	// ---- reader ----

	/** The number of specification versions created after the date (the types' leaves; specifications are type 5). */
	public String getChangedLeavesCount(Vector types, String date) {
		if (!types.contains("5")) return "0";
		return value("SELECT COUNT(*) FROM table_spec_data WHERE creation_date > ?", date);
	}

	public String getFreezeStatus(String specificationId) {
		String status = value("SELECT freeze_status FROM table_spec WHERE specification_id = ?", specificationId);
		return new JSONObject().put("freezeStatus", status == null ? "" : status).toString();
	}

	public Node getSpecificationListXml(CLocalization localization) {
		return node(xml("<specifications>", "</specifications>", "specification", SUMMARY + " AND s.archived = 0 ORDER BY s.specification_name", CURRENT));
	}

	/**
	 * The form of a version (the given data row): 0 id, 1 status, 2 name, 3 description (type html,
	 * its text as content, as updates read it), 4 type, 5 coverage criteria, 6 coverage, 7 revision,
	 * 8 folder, 9 the status's name (named after the term label.Status, as updates compare it), 10
	 * SMART, 11 INVEST, 1000+ custom fields.
	 */
	Node form(CLocalization localization, String specificationId, String condition, Object... params) {
		Vector rows = rows("SELECT s.specification_id, s.specification_name, s.folder_id, " + VERSION_COLUMNS + " FROM table_spec s, table_spec_data d"
				+ " WHERE d.specification_id = s.specification_id AND s.specification_id = ?" + condition, params);
		if (rows.isEmpty()) return null;
		Vector r = (Vector) rows.get(0);
		StringBuilder form = new StringBuilder("<form>");
		form.append(item(0, "value", r.get(0))).append(item(1, "value", r.get(5))).append(item(2, "value", r.get(1))).append(item(3, "type=\"html\" content", r.get(6)))
				.append(item(4, "value", r.get(7))).append(item(5, "value", r.get(8))).append(item(6, "value", r.get(9))).append(item(7, "value", r.get(4)))
				.append(item(8, "value", r.get(2)));
		CLocalization terms = localization == null ? AppContext.localization : localization;
		form.append("<formItem id=\"9\" name=\"").append(escapeXml(terms.getTerm("label.Status"))).append("\" value=\"")
				.append(escapeXml(CoverageStatusHelper.getStatusName(Short.parseShort((String) r.get(5)), terms))).append("\"/>");
		form.append("<formItem id=\"10\" value=\"").append(r.get(15)).append("\" parameters=\"").append(r.get(10) + ";" + r.get(11) + ";" + r.get(12) + ";" + r.get(13) + ";" + r.get(14)).append("\"/>");
		form.append("<formItem id=\"11\" value=\"").append(r.get(22)).append("\" parameters=\"")
				.append(r.get(16) + ";" + r.get(17) + ";" + r.get(18) + ";" + r.get(19) + ";" + r.get(20) + ";" + r.get(21)).append("\"/>");
		for (Object field : rows("SELECT cf_id, cf_type, cf_value FROM table_spec_cf WHERE data_id = ? ORDER BY cf_id", r.get(3))) {
			Vector f = (Vector) field;
			form.append("<formItem id=\"").append(1000 + Integer.parseInt((String) f.get(0))).append("\" type=\"").append(escapeXml((String) f.get(1)))
					.append("\" value=\"").append(escapeXml(f.get(2) == null ? "" : (String) f.get(2))).append("\"/>");
		}
		return node(form.append("</form>").toString());
	}

	static String item(int id, String key, Object value) {
		return "<formItem id=\"" + id + "\" " + key + "=\"" + escapeXml(value == null ? "" : String.valueOf(value)) + "\"/>";
	}

	/** The specification's version at the time tag (frozen: its latest frozen version, status 1); null when there is none. */
	public Node getSpecificationXml(String specificationId, boolean frozen, CLocalization localization, String timetag) {
		if (frozen) return form(localization, specificationId, " AND d.status = 1 ORDER BY d.revision DESC LIMIT 1", specificationId);
		return form(localization, specificationId, " AND d.data_id IN (SELECT data_id FROM table_spec_data_tag WHERE tag_id = ?)", specificationId, tag(timetag));
	}

	public Node getSpecificationRevisionXml(String specificationId, String revision, CLocalization localization) {
		return form(localization, specificationId, " AND d.revision = ?", specificationId, revision);
	}

	/** The current version's details as JSON. */
	public String getSpecificationDetailsXml(String specificationId, CLocalization localization) {
		return CConversionUtils.xmlToJson(xml("", "", "specification", "SELECT s.specification_id AS id, s.specification_name AS name, s.folder_id AS folderId,"
				+ " s.freeze_status AS freezeStatus, d.revision, d.status, d.specification_description AS description, d.type_id AS type,"
				+ " d.coverage_criteria AS coverageCriteria, d.coverage, d.smart_score AS smartScore, d.invest_score AS investScore, d.creation_date AS date"
				+ " FROM table_spec s, table_spec_data d, table_spec_data_tag t WHERE d.specification_id = s.specification_id AND t.data_id = d.data_id"
				+ " AND t.tag_id = ? AND s.specification_id = ?", CURRENT, specificationId));
	}

	/** The tests covering the specifications (table_spec_test), as &lt;object&gt;s. */
	public Node getSpecificationsAtTimetagXml(Vector specificationIds, String timetag) {
		return node(xml("<objects>", "</objects>", "object", "SELECT t.test_id AS id, t.test_name AS name, 6 AS type, st.specification_id AS specificationId"
				+ " FROM table_spec_test st, table_test t WHERE t.test_id = st.test_id AND st.specification_id IN (" + idList(specificationIds) + ") ORDER BY t.test_name"));
	}

	public Node getSpecificationsByIdsXml(Vector specificationIds, String timetag) {
		return node(xml("<specifications>", "</specifications>", "specification", SUMMARY + " AND s.specification_id IN (" + idList(specificationIds) + ")"
				+ " ORDER BY s.specification_name", tag(timetag)));
	}

	public Node getSpecificationsSummaryXml(Vector specificationIds) {
		return getSpecificationsByIdsXml(specificationIds, CURRENT);
	}

	public Node getSpecificationsDetailedXml(Vector specificationIds) {
		return node(xml("<specifications>", "</specifications>", "specification", "SELECT s.specification_id AS id, s.specification_name AS name, s.folder_id AS folderId,"
				+ " d.revision, d.status, d.specification_description AS description, d.type_id AS type, d.coverage_criteria AS coverageCriteria, d.coverage,"
				+ " d.smart_score AS smartScore, d.invest_score AS investScore, d.priority FROM table_spec s, table_spec_data d, table_spec_data_tag t"
				+ " WHERE d.specification_id = s.specification_id AND t.data_id = d.data_id AND t.tag_id = ? AND s.specification_id IN (" + idList(specificationIds) + ")"
				+ " ORDER BY s.specification_name", CURRENT));
	}

	public Node getSpecificationTestsXml(String specificationId) {
		return node(xml("<tests>", "</tests>", "test", "SELECT t.test_id AS id, t.test_name AS name, t.folder_id AS folderId FROM table_spec_test st, table_test t"
				+ " WHERE t.test_id = st.test_id AND st.specification_id = ? ORDER BY t.test_name", specificationId));
	}

	public Node getSpecificationRequirementsXml(String specificationId) {
		return node(xml("<requirements>", "</requirements>", "requirement", "SELECT r.requirement_id AS id, r.requirement_name AS name, rs.conn_index AS connectorIndex"
				+ " FROM table_req_spec rs, table_req_int r WHERE r.requirement_id = rs.requirement_id AND rs.specification_id = ? ORDER BY r.requirement_name", specificationId));
	}

	/** The tests and the requirements linked to the specification. */
	public Node getSpecificationLinkedItemsXml(String specificationId) {
		return node("<linkedItems>" + nodeXml(getSpecificationTestsXml(specificationId)) + nodeXml(getSpecificationRequirementsXml(specificationId)) + "</linkedItems>");
	}

	static String nodeXml(Node node) {
		return CXmlDocumentFactory.nodeToString(node, false);
	}

	/** The current version's attributes: its type, coverage criteria, coverage, priority and scores. */
	public Node getSpecificationAttributesXml(String specificationId) {
		return node(xml("<attributes>", "</attributes>", "attribute", "SELECT d.type_id AS type, d.coverage_criteria AS coverageCriteria, d.coverage, d.priority,"
				+ " d.smart_score AS smartScore, d.invest_score AS investScore FROM table_spec_data d, table_spec_data_tag t WHERE t.data_id = d.data_id"
				+ " AND t.tag_id = ? AND d.specification_id = ?", CURRENT, specificationId));
	}

	/** The custom field values of the current version of the node (table &lt;table&gt;_cf, the node's "&lt;name&gt;_id" column). */
	public Node getSpecificationFieldsXml(String table, String name, String specificationId) {
		return node(xml("<fields>", "</fields>", "field", "SELECT f.cf_id AS id, f.cf_type AS type, f.cf_value AS value FROM " + table + "_cf f, " + table + "_data d, "
				+ table + "_data_tag t WHERE f.data_id = d.data_id AND t.data_id = d.data_id AND t.tag_id = ? AND d." + name + "_id = ? ORDER BY f.cf_id",
				CURRENT, specificationId));
	}

	public Node getSpecificationVersionsXml(String specificationId) {
		return node(xml("<versions>", "</versions>", "version", "SELECT d.data_id AS id, d.revision, d.status, d.creation_date AS date,"
				+ " (SELECT COUNT(*) FROM table_spec_data_tag t WHERE t.data_id = d.data_id AND t.tag_id = 10) AS latest"
				+ " FROM table_spec_data d WHERE d.specification_id = ? ORDER BY d.revision", specificationId));
	}

	/** The specifications the specification's lifecycle goes through. */
	public Node getSpecificationLinksXml(String specificationId) {
		return node(xml("<links>", "</links>", "link", "SELECT s.specification_id AS id, s.specification_name AS name FROM table_spec_lifecycle l, table_spec s"
				+ " WHERE s.specification_id = l.linked_specification_id AND l.specification_id = ? ORDER BY s.specification_name", specificationId));
	}

	/** The node's status: its freeze status, its current version's status and coverage, and its number of tests and requirements. */
	public Node getSpecificationStatusXml(String nodeType, String specificationId, CLocalization localization) {
		return node(xml("<status>", "</status>", "specification", "SELECT s.specification_id AS id, s.freeze_status AS freezeStatus, d.status, d.coverage,"
				+ " (SELECT COUNT(*) FROM table_spec_test WHERE specification_id = s.specification_id) AS tests,"
				+ " (SELECT COUNT(*) FROM table_req_spec WHERE specification_id = s.specification_id) AS requirements"
				+ " FROM table_spec s, table_spec_data d, table_spec_data_tag t WHERE d.specification_id = s.specification_id AND t.data_id = d.data_id"
				+ " AND t.tag_id = ? AND s.specification_id = ?", CURRENT, specificationId));
	}

	/** The specifications in the folder, as &lt;object&gt;s. */
	public String getFolderObjectsXml(String folderId) {
		return xml("<objects>", "</objects>", "object", "SELECT specification_id AS id, specification_name AS name FROM table_spec WHERE folder_id = ? ORDER BY specification_name",
				folderId);
	}

	public String getFolderName(String folderId) {
		return value("SELECT folder_name FROM table_folder WHERE folder_id = ?", folderId);
	}

	private String current(String column, String specificationId) {
		String value = value("SELECT d." + column + " FROM table_spec_data d, table_spec_data_tag t WHERE t.data_id = d.data_id AND t.tag_id = ? AND d.specification_id = ?",
				CURRENT, specificationId);
		return value == null ? "0" : value;
	}

	public String getCoverageValue(String specificationId) {
		return current("coverage", specificationId);
	}

	public String getVersionNumber(String specificationId) {
		String revision = value("SELECT MAX(revision) FROM table_spec_data WHERE specification_id = ?", specificationId);
		return revision == null ? "0" : revision;
	}

	/** The data row of the specification's current version. */
	public String getSpecificationParentId(String specificationId) {
		return current("data_id", specificationId);
	}

	/** The number of specifications linked to the requirement. */
	public String getSpecificationStatusCount(String requirementId) {
		return value("SELECT COUNT(*) FROM table_req_spec WHERE requirement_id = ?", requirementId);
	}

	/** The requirements of the connector linked to the specifications, as &lt;object&gt;s. */
	public String getConnectorLinkedIdsXml(int connectorIndex, Vector specificationIds) {
		return xml("<list>", "</list>", "object", "SELECT DISTINCT requirement_id AS id FROM table_req_spec WHERE conn_index = ? AND specification_id IN ("
				+ idList(specificationIds) + ") ORDER BY 1", connectorIndex);
	}

	/** The specifications linked to the requirements of the connector, as &lt;object&gt;s. */
	public String getConnectorLinkedItemsXml(int connectorIndex, Vector requirementIds, String timetag) {
		return xml("<list>", "</list>", "object", "SELECT DISTINCT specification_id AS id FROM table_req_spec WHERE conn_index = ? AND requirement_id IN ("
				+ idList(requirementIds) + ") ORDER BY 1", connectorIndex);
	}

	// ---- writer ----

	/** Creates the specification (its name in the folder); its id. */
	public int renameSpecification(String folderId, String name) {
		return insertRow("INSERT INTO table_spec (folder_id, specification_name) VALUES (?, ?)", folderId, name);
	}

	/** Adds a version; the id of its data row. */
	public int insertSpecificationVersion(String specificationId, String status, String description, String coverageCriteria, String type, String smartS,
			String smartM, String smartA, String smartR, String smartT, String smartScore, String investI, String investN, String investV, String investE,
			String investS, String investT, String investScore, String revision, String coverage) {
		return insertRow("INSERT INTO table_spec_data (specification_id, status, specification_description, coverage_criteria, type_id, smart_s, smart_m, smart_a,"
				+ " smart_r, smart_t, smart_score, invest_i, invest_n, invest_v, invest_e, invest_s, invest_t, invest_score, revision, coverage)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", specificationId, status, description, coverageCriteria, type, smartS, smartM,
				smartA, smartR, smartT, smartScore, investI, investN, investV, investE, investS, investT, investScore, revision, coverage);
	}

	public int associateTimetag(String dataId, String timetag) {
		return update("INSERT INTO table_spec_data_tag (data_id, tag_id) VALUES (?, ?)", dataId, timetag);
	}

	/** Makes the version (data row) the specification's current one. */
	public int associateLatest(String specificationId, String dataId) {
		update("DELETE FROM table_spec_data_tag WHERE tag_id = 10 AND data_id IN (SELECT data_id FROM table_spec_data WHERE specification_id = ?)", specificationId);
		return associateTimetag(dataId, CURRENT);
	}

	public int insertChangeLog(String nodeType, String nodeId, String date, String userId, String action, String text) {
		return addHistoryEntry(nodeType, nodeId, date, userId, action, text);
	}

	public int insertChangeLogForAll(String nodeType, Vector nodeIds, Vector texts, String date, String userId, String action) {
		return addHistoryEntries(nodeType, nodeIds, texts, date, userId, action);
	}

	/** Sets a custom field's value on a version (data row). */
	public int updateCustomFieldValue(String type, int customFieldId, String dataId, String value, boolean unused) {
		update("DELETE FROM table_spec_cf WHERE data_id = ? AND cf_id = ?", dataId, customFieldId);
		return update("INSERT INTO table_spec_cf (data_id, cf_id, cf_type, cf_value) VALUES (?, ?, ?, ?)", dataId, customFieldId, type, value);
	}

	/** A user or user group custom field: its value must name an existing user (or team). */
	public int updateCustomFieldUserValue(String type, int customFieldId, String dataId, String value, boolean unused) {
		String table = "user".equals(type) ? "table_user WHERE user_id = ?" : "table_team WHERE team_id = ?";
		if (value("SELECT COUNT(*) FROM " + table, value).equals("0")) return -1;
		return updateCustomFieldValue(type, customFieldId, dataId, value, unused);
	}

	/** The specifications the specification's lifecycle goes through become the given ones. */
	public int setLifecycleState(Vector specificationIds, String specificationId) {
		int result = update("DELETE FROM table_spec_lifecycle WHERE specification_id = ?", specificationId);
		for (Object id : specificationIds) {
			if (result >= 0) result = update("INSERT INTO table_spec_lifecycle (specification_id, linked_specification_id) VALUES (?, ?)", specificationId, id);
		}
		return result < 0 ? result : specificationIds.size();
	}

	/** The specification's requirements of the connector become the given ones. */
	public int updateSpecificationRequirements(short connectorIndex, Vector requirementIds, String specificationId) {
		int result = update("DELETE FROM table_req_spec WHERE conn_index = ? AND specification_id = ?", connectorIndex, specificationId);
		for (Object id : requirementIds) {
			if (result >= 0) result = update("INSERT INTO table_req_spec (requirement_id, specification_id, conn_index) VALUES (?, ?, ?)", id, specificationId, connectorIndex);
		}
		return result < 0 ? result : requirementIds.size();
	}

	/** The specification's tests become the given ones; their number. */
	public int updateSpecificationTests(Vector testIds, String specificationId) {
		int result = update("DELETE FROM table_spec_test WHERE specification_id = ?", specificationId);
		for (Object id : testIds) {
			if (result >= 0) result = update("INSERT INTO table_spec_test (specification_id, test_id) VALUES (?, ?)", specificationId, id);
		}
		return result < 0 ? result : testIds.size();
	}

	// ---- table and relation engines ----

	public int updateSpecificationName(String specificationId, String name) {
		return update("UPDATE table_spec SET specification_name = ? WHERE specification_id = ?", name, specificationId);
	}

	public int setParentFolder(String specificationId, String folderId) {
		return update("UPDATE table_spec SET folder_id = ? WHERE specification_id = ?", folderId, specificationId);
	}

	/** Sets the freeze status of the row whose id column (of the table) is id. */
	public int updateTableFlag(String table, String idColumn, String id, String flag) {
		return update("UPDATE " + table + " SET freeze_status = ? WHERE " + idColumn + " = ?", flag, id);
	}

	/** Sets the column of the link table's rows of the node. */
	public int setConnectorIndex(String column, String value, String table, String idColumn, String id) {
		return update("UPDATE " + table + " SET " + column + " = ? WHERE " + idColumn + " = ?", value, id);
	}

	public int deleteSpecificationTests(String table, String idColumn, String id) {
		return update("DELETE FROM " + table + " WHERE " + idColumn + " = ?", id);
	}

	public int markSpecificationsArchived(Vector specificationIds) {
		return update("UPDATE table_spec SET archived = 1 WHERE specification_id IN (" + idList(specificationIds) + ")");
	}

	// ---- tree engine ----

	/** The specification tree: the folders and the (not archived) specifications whose name contains the filter, as JSON. */
	public String getSpecificationTreeXml(HttpSession session, String filter) {
		JSONObject tree = new JSONObject();
		JSONArray folders = new JSONArray();
		for (Object row : rows("SELECT folder_id, folder_name, folder_id_2 FROM table_folder WHERE tree_type = 5 OR folder_id IN (SELECT folder_id FROM table_spec)"
				+ " ORDER BY folder_name")) {
			folders.put(new JSONObject().put("id", ((Vector) row).get(0)).put("name", ((Vector) row).get(1)).put("parentId", ((Vector) row).get(2)));
		}
		tree.put("folders", folders);
		JSONArray specifications = new JSONArray();
		for (Object row : rows(SUMMARY + " AND s.archived = 0 AND s.specification_name LIKE ? ORDER BY s.specification_name", CURRENT, "%" + (filter == null ? "" : filter) + "%")) {
			Vector r = (Vector) row;
			specifications.put(new JSONObject().put("id", r.get(0)).put("name", r.get(1)).put("folderId", r.get(2)).put("revision", r.get(3)).put("status", r.get(4))
					.put("coverage", r.get(5)).put("freezeStatus", r.get(6)));
		}
		return tree.put("specifications", specifications).toString();
	}

	/** The covered share of the specification (n1: its coverage / 100). */
	public CSpecificationCoverageDescriptor getCoverageDescriptor(HttpSession session, String specificationId) {
		if (value("SELECT specification_id FROM table_spec WHERE specification_id = ?", specificationId) == null) return null;
		CSpecificationCoverageDescriptor descriptor = new CSpecificationCoverageDescriptor();
		descriptor.n1 = Double.parseDouble(getCoverageValue(specificationId)) / 100.0;
		return descriptor;
	}
}
