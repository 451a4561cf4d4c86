package acme;

import javax.servlet.http.HttpSession;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CConversionUtils;

/**
 * The SQL engine of the reports: a requirement's and a bug's linked items (one XML section each,
 * its rows as &lt;row&gt; elements between the caller's opening and closing tags), and the tasks
 * (table_task). DataAccess hands it out as the kernel, DatabaseFactory as the data manager; both
 * dialects' method names are here.
 */
public class ReportSqlEngine extends SqlEngine {

	static final String TEST = "SELECT DISTINCT t.test_id AS id, t.test_name AS name, t.folder_id AS folderId FROM table_test t";
	static final String SESSION = "SELECT DISTINCT s.session_id AS id, s.session_name AS name, s.campaign_id AS campaignId, s.sut_id AS sutId FROM table_sess s";

	/** The tests, sessions, ... linked to a bug (table_def_link of the kind). */
	private String bugLinks(String select, String alias, String idColumn, String kind, int connectorIndex, String bugId, String open, String close) {
		return xml(open, close, "row", select + ", table_def_link l WHERE l.node_id = " + alias + "." + idColumn + " AND l.node_kind = ?"
				+ " AND l.conn_index = ? AND l.defect_id = ? ORDER BY 2", kind, connectorIndex, bugId);
	}

	// ---- requirement report ----

	public String getRequirementSuts(HttpSession session, int connectorIndex, String requirementId, String open, String close) {
		return xml(open, close, "row", "SELECT s.sut_id AS id, s.sut_name AS name, s.sut_version AS version FROM table_sut_req l, table_sut s"
				+ " WHERE s.sut_id = l.sut_id AND l.conn_index = ? AND l.requirement_id = ? ORDER BY s.sut_name", connectorIndex, requirementId);
	}

	/** The tests that cover the requirement through its specifications (table_req_spec, table_spec_test). */
	public String getRequirementCoverageTests(HttpSession session, int connectorIndex, String requirementId, String open, String close) {
		return xml(open, close, "row", TEST + ", table_req_spec r, table_spec_test st WHERE st.specification_id = r.specification_id AND t.test_id = st.test_id"
				+ " AND r.conn_index = ? AND r.requirement_id = ? ORDER BY t.test_name", connectorIndex, requirementId);
	}

	public String getRequirementTests(HttpSession session, int connectorIndex, String requirementId, String open, String close) {
		return xml(open, close, "row", TEST + ", table_req_test r WHERE t.test_id = r.test_id AND r.conn_index = ? AND r.requirement_id = ? ORDER BY t.test_name",
				connectorIndex, requirementId);
	}

	/** The bugs linked to the requirement, kept by the bugs' condition (BugApi.buildWhereClause). */
	public String getRequirementDefects(HttpSession session, int connectorIndex, String requirementId, String bugCondition, String open, String close) {
		return xml(open, close, "row", "SELECT b.defect_id AS id, b.defect_name AS name FROM table_def_int b WHERE b.defect_id IN (SELECT defect_id FROM table_def_link"
				+ " WHERE node_kind = 'requirement' AND conn_index = ? AND node_id = ?)" + (bugCondition == null ? "" : bugCondition.replace("defect_id", "b.defect_id"))
				+ " ORDER BY b.defect_name", connectorIndex, requirementId);
	}

	// ---- bug report ----

	/** Each test linked to the bug with each session linked to it: the session's campaign and SUT. */
	public String getBugTestsSessionsCampaignsSuts(HttpSession session, int connectorIndex, String bugId, String open, String close) {
		return xml(open, close, "row", "SELECT t.test_id AS testId, t.test_name AS testName, s.session_id AS sessionId, s.session_name AS sessionName,"
				+ " s.campaign_id AS campaignId, s.sut_id AS sutId FROM table_def_link lt, table_test t, table_def_link ls, table_sess s"
				+ " WHERE lt.node_kind = 'test' AND t.test_id = lt.node_id AND ls.node_kind = 'session' AND s.session_id = ls.node_id"
				+ " AND ls.defect_id = lt.defect_id AND ls.conn_index = lt.conn_index AND lt.conn_index = ? AND lt.defect_id = ? ORDER BY t.test_name, s.session_name",
				connectorIndex, bugId);
	}

	/** The SUTs the bug was found in and fixed in (kind "found" / "fixed"). */
	public String getBugSuts(HttpSession session, int connectorIndex, String bugId, String open, String close) {
		return xml(open, close, "row", "SELECT s.sut_id AS id, s.sut_name AS name, s.sut_version AS version, l.kind FROM table_def_int_sut l, table_sut s"
				+ " WHERE s.sut_id = l.sut_id AND l.defect_id = ? ORDER BY s.sut_name", bugId);
	}

	public String getBugTests(HttpSession session, int connectorIndex, String bugId, String open, String close) {
		return bugLinks(TEST, "t", "test_id", "test", connectorIndex, bugId, open, close);
	}

	public String getBugSessions(HttpSession session, int connectorIndex, String bugId, String open, String close) {
		return bugLinks(SESSION, "s", "session_id", "session", connectorIndex, bugId, open, close);
	}

	public String getBugExploratorySessions(HttpSession session, int connectorIndex, String bugId, String open, String close) {
		return bugLinks(SESSION, "s", "session_id", "exploratory_session", connectorIndex, bugId, open, close);
	}

	/** The campaigns of the sessions linked to the bug. */
	public String getBugCampaigns(HttpSession session, int connectorIndex, String bugId, String open, String close) {
		return xml(open, close, "row", "SELECT DISTINCT c.campaign_id AS id, c.campaign_name AS name FROM table_campaign c, table_sess s, table_def_link l"
				+ " WHERE s.campaign_id = c.campaign_id AND l.node_id = s.session_id AND l.node_kind = 'session' AND l.conn_index = ? AND l.defect_id = ?"
				+ " ORDER BY c.campaign_name", connectorIndex, bugId);
	}

	/** The requirements linked to the bug, kept by the requirements' condition (BugFilterBuilder.buildWhereClause). */
	public String getBugRequirements(HttpSession session, int connectorIndex, String bugId, String requirementCondition, String open, String close) {
		return xml(open, close, "row", "SELECT r.requirement_id AS id, r.requirement_name AS name FROM table_req_int r WHERE r.requirement_id IN (SELECT node_id"
				+ " FROM table_def_link WHERE node_kind = 'requirement' AND conn_index = ? AND defect_id = ?)"
				+ (requirementCondition == null ? "" : requirementCondition.replace("requirement_id", "r.requirement_id")) + " ORDER BY r.requirement_name",
				connectorIndex, bugId);
	}

	public String requirementSutsXml(HttpSession s, int c, String id, String open, String close) { return getRequirementSuts(s, c, id, open, close); }
	public String requirementCoverageTestsXml(HttpSession s, int c, String id, String open, String close) { return getRequirementCoverageTests(s, c, id, open, close); }
	public String requirementTestsXml(HttpSession s, int c, String id, String open, String close) { return getRequirementTests(s, c, id, open, close); }
	public String requirementDefectsXml(HttpSession s, int c, String id, String w, String open, String close) { return getRequirementDefects(s, c, id, w, open, close); }
	public String bugTestsSessionsCampaignsSutsXml(HttpSession s, int c, String id, String open, String close) { return getBugTestsSessionsCampaignsSuts(s, c, id, open, close); }
	public String bugSutsXml(HttpSession s, int c, String id, String open, String close) { return getBugSuts(s, c, id, open, close); }
	public String bugTestsXml(HttpSession s, int c, String id, String open, String close) { return getBugTests(s, c, id, open, close); }
	public String bugSessionsXml(HttpSession s, int c, String id, String open, String close) { return getBugSessions(s, c, id, open, close); }
	public String bugCampaignsXml(HttpSession s, int c, String id, String open, String close) { return getBugCampaigns(s, c, id, open, close); }
	public String bugExploratorySessionsXml(HttpSession s, int c, String id, String open, String close) { return getBugExploratorySessions(s, c, id, open, close); }
	public String bugRequirementsXml(HttpSession s, int c, String id, String w, String open, String close) { return getBugRequirements(s, c, id, w, open, close); }

	// ---- tasks ----

	/** The task (table_task) as JSON: {"task": {id, name, description, assignedTo, assignedToName, status, progress, creationDate}}. */
	public String loadTaskJson(String taskId, CLocalization localization) {
		String xml = xml("<data>", "</data>", "task", "SELECT t.task_id AS id, t.task_name AS name, t.task_description AS description, t.assigned_to AS assignedTo,"
				+ " COALESCE(u.user_name, '') AS assignedToName, t.status, t.progress, t.creation_date AS creationDate FROM table_task t"
				+ " LEFT JOIN table_user u ON u.user_id = t.assigned_to WHERE t.task_id = ?", taskId);
		return CConversionUtils.xmlToJson(xml);
	}

	public String getTaskJson(String taskId, CLocalization localization) {
		return loadTaskJson(taskId, localization);
	}

	// ---- test generation ----

	/** The field the generated tests are named after: the source's name (form item 1). */
	public String getFieldForTestGenerationXml(String folderId) {
		return "<object id=\"1\"/>";
	}

	/** The custom fields the specifications carry, as &lt;object&gt;s. */
	public String getUserFieldsXml(String folderId) {
		return xml("<objects>", "</objects>", "object", "SELECT DISTINCT cf_id AS id, cf_type AS type FROM table_spec_cf ORDER BY cf_id");
	}

	public String getRootFolderName(String folderId) {
		return value("SELECT folder_name FROM table_folder WHERE folder_id = ?", folderId);
	}
}
