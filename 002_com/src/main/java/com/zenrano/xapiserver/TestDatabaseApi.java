package com.zenrano.xapiserver;

import java.util.Vector;

import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;

/**
 * The server side of the agent's REST client (acme.RestTestDatabase): the agents' registration, the
 * session requests they pick up and their launcher configurations. A value answers {"result": ...};
 * a list answers its XML through CConversionUtils.xmlToJson, as the other endpoints do.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TestDatabaseApi {

	private static Vector params(Object... values) {
		Vector params = new Vector();
		for (Object value : values) params.add(value);
		return params;
	}

	private static String result(Object value) {
		return new org.json.JSONObject().put("result", value).toString();
	}

	/** The id of the agent of that name, -1 if none. */
	public static String findAgentId(String agentName) {
		return result(DataAccess.getSqlEngine().findId("table_agent", "agent_name", agentName));
	}

	/** Registers an agent; its id. */
	public static String createAgentId(String agentName, String osType) {
		return result(DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_agent (agent_name, os_type) VALUES (?, ?)", params(agentName, osType)));
	}

	public static String getAgentName(String agentId) {
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT agent_name FROM table_agent WHERE agent_id = ?", params(agentId));
		return result(rows.isEmpty() ? "" : rows.get(0));
	}

	/** The agent is alive: its last ping time. */
	public static String updateAgentStatus(String agentId) {
		return result(DataAccess.getSqlEngine().execute((short) 3, "UPDATE table_agent SET last_ping = ? WHERE agent_id = ?",
				params(System.currentTimeMillis(), agentId)));
	}

	/** 2 (no licence: the agent ends) unless a licence file filled the licence keys. */
	public static String checkLicenseMode() {
		return result(AppContext.licenseKeys.isEmpty() ? 2 : 1);
	}

	/**
	 * The session requests waiting for the agent (state 0), one &lt;session&gt; a session with its
	 * &lt;category&gt;s and their configurations; they are handed out once (state 1).
	 */
	public static synchronized String getAgentSessionRequests(String agentId) {
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT r.session_id, r.engine, r.from_studio, r.scheduled, r.forced_launcher,"
				+ " c.category_id, c.category_name, c.jar_name, f.conf_id, f.conf_name, f.conf_content FROM table_sess_agent r"
				+ " JOIN table_category c ON c.category_id = r.category_id JOIN table_conf f ON f.conf_id = r.conf_id"
				+ " WHERE r.agent_id = ? AND r.state = 0 ORDER BY r.session_id, c.category_id", params(agentId));
		StringBuilder xml = new StringBuilder("<list>");
		String current = null;
		for (Object item : rows) {
			Vector row = (Vector) item;
			if (!row.get(0).equals(current)) {
				if (current != null) xml.append("</session>");
				current = (String) row.get(0);
				xml.append("<session id=\"").append(current).append("\" engine=\"").append(escapeAttribute(row.get(1))).append("\" fromStudio=\"").append(row.get(2))
						.append("\" scheduled=\"").append(row.get(3)).append("\" forcedLauncher=\"").append(row.get(4)).append("\" selfService=\"0\">");
			}
			xml.append("<category id=\"").append(row.get(5)).append("\" name=\"").append(escapeAttribute(row.get(6))).append("\" jarName=\"").append(escapeAttribute(row.get(7)))
					.append("\" configurationId=\"").append(row.get(8)).append("\" configurationName=\"").append(escapeAttribute(row.get(9)))
					.append("\" configurationContent=\"").append(escapeAttribute(row.get(10))).append("\"/>");
		}
		if (current != null) xml.append("</session>");
		for (Object item : rows) DataAccess.getSqlEngine().execute((short) 3, "UPDATE table_sess_agent SET state = 1 WHERE agent_id = ? AND state = 0 AND session_id = ? AND category_id = ? AND conf_id = ?",
				params(agentId, ((Vector) item).get(0), ((Vector) item).get(5), ((Vector) item).get(8)));
		return CConversionUtils.xmlToJson(xml.append("</list>").toString());
	}

	/** The content of the configuration of that name for the category of that launcher jar. */
	public static String getConfigurationContent(String jarName, String configurationName) {
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT f.conf_content FROM table_conf f JOIN table_category c ON c.category_id = f.category_id"
				+ " WHERE c.jar_name = ? AND f.conf_name = ?", params(jarName, configurationName));
		return result(rows.isEmpty() ? "" : rows.get(0));
	}

	private static String escapeAttribute(Object value) {
		return CTextUtils.escapeAttributeString(value == null ? "" : value.toString());
	}

	// ---- the campaign sessions an agent runs (table_sess and what hangs on it)

	private static Vector rows(String sql, Object... values) {
		return DataAccess.getSqlEngine().executeQuery((short) 10, sql, params(values));
	}

	/** The first column of the first row, "" if none: the plain answer of the session's text calls. */
	private static String value(String sql, Object... values) {
		Vector rows = rows(sql, values);
		return rows.isEmpty() || rows.get(0) == null ? "" : rows.get(0).toString();
	}

	private static String update(String sql, Object... values) {
		return result(DataAccess.getSqlEngine().execute((short) 3, sql, params(values)));
	}

	/** &lt;objects&gt;&lt;object param1=.. param2=../&gt;...: the rows of a query, as the session data calls answer them. */
	private static String objects(String sql, Object... values) {
		StringBuilder xml = new StringBuilder("<objects>");
		for (Object item : rows(sql, values)) {
			xml.append("<object");
			Vector row = item instanceof Vector ? (Vector) item : params(item);
			for (int i = 0; i < row.size(); i++) xml.append(" param").append(i + 1).append("=\"").append(escapeAttribute(row.get(i))).append('"');
			xml.append("/>");
		}
		return CConversionUtils.xmlToJson(xml.append("</objects>").toString());
	}

	private static final String SESSION_TESTS = " FROM table_sess s JOIN table_test_camp tc ON tc.campaign_id = s.campaign_id JOIN table_test t ON t.test_id = tc.test_id WHERE s.campaign_session_id = ?";

	public static String getSessionName(String sessionId) {
		return value("SELECT session_name FROM table_sess WHERE campaign_session_id = ?", sessionId);
	}

	public static String getSessionContext(String sessionId) {
		return value("SELECT session_context FROM table_sess WHERE campaign_session_id = ?", sessionId);
	}

	public static String getSessionIntroduction(String sessionId) {
		return value("SELECT session_introduction FROM table_sess WHERE campaign_session_id = ?", sessionId);
	}

	public static String getSessionConclusion(String sessionId) {
		return value("SELECT session_conclusion FROM table_sess WHERE campaign_session_id = ?", sessionId);
	}

	/** {"sut": {"id", "name", "version"}}. */
	public static String getSessionSutDetails(String sessionId) {
		Vector rows = rows("SELECT u.sut_id, u.sut_name, u.sut_version FROM table_sess s JOIN table_sut u ON u.sut_id = s.sut_id WHERE s.campaign_session_id = ?", sessionId);
		Vector row = rows.isEmpty() ? params("0", "", "") : (Vector) rows.get(0);
		return CConversionUtils.xmlToJson("<sut id=\"" + row.get(0) + "\" name=\"" + escapeAttribute(row.get(1)) + "\" version=\"" + escapeAttribute(row.get(2)) + "\"/>");
	}

	/** {"object": {"option": {"onParentFailed", "onParentUnknown", "pick"}}}. */
	public static String getSessionExecutionOptions(String sessionId) {
		Vector rows = rows("SELECT on_parent_failed, on_parent_unknown, pick FROM table_sess WHERE campaign_session_id = ?", sessionId);
		Vector row = rows.isEmpty() ? params("0", "0", "0") : (Vector) rows.get(0);
		return CConversionUtils.xmlToJson("<object><option onParentFailed=\"" + row.get(0) + "\" onParentUnknown=\"" + row.get(1) + "\" pick=\"" + row.get(2) + "\"/></object>");
	}

	public static String getSessionOperatorName(String sessionId) {
		return value("SELECT u.user_name FROM table_sess s JOIN table_user u ON u.user_id = s.operator_id WHERE s.campaign_session_id = ?", sessionId);
	}

	public static String getSessionOperatorEmail(String sessionId) {
		return value("SELECT u.user_email FROM table_sess s JOIN table_user u ON u.user_id = s.operator_id WHERE s.campaign_session_id = ?", sessionId);
	}

	public static String getOperatorEmail(String sessionId) {
		return getSessionOperatorEmail(sessionId);
	}

	/** {"&lt;session id&gt;": [{"id", "name"}, ...]}: the assets the session offers. */
	public static String getSessionAssets(String sessionId) {
		org.json.JSONArray assets = new org.json.JSONArray();
		for (Object id : rows("SELECT asset_id FROM table_sess_asset WHERE campaign_session_id = ? ORDER BY asset_id", sessionId))
			assets.put(new org.json.JSONObject().put("id", Integer.parseInt((String) id)).put("name", ""));
		return new org.json.JSONObject().put(sessionId, assets).toString();
	}

	public static String getAssetIdsJson(String sessionId) {
		return getSessionAssets(sessionId);
	}

	/** {"list": {"user": [{"name", "email"}]}}: the users who follow the session (copied on its e-mails). */
	public static String getSessionFollowerEmails(String sessionId) {
		StringBuilder xml = new StringBuilder("<list>");
		for (Object item : rows("SELECT u.user_name, u.user_email FROM table_sess_follower f JOIN table_user u ON u.user_id = f.user_id WHERE f.campaign_session_id = ? ORDER BY u.user_id", sessionId))
			xml.append("<user name=\"").append(escapeAttribute(((Vector) item).get(0))).append("\" email=\"").append(escapeAttribute(((Vector) item).get(1))).append("\"/>");
		return CConversionUtils.xmlToJson(xml.append("</list>").toString());
	}

	public static String getFollowers(String sessionId) {
		return getSessionFollowerEmails(sessionId);
	}

	public static String getCampaignSessionFollowers(String sessionId) {
		return getSessionFollowerEmails(sessionId);
	}

	/** {"list": {"object": [{"id", "name"}]}}: the agents that have instances in the session. */
	public static String getSessionAgents(String sessionId) {
		return agents(rows("SELECT DISTINCT a.agent_id, a.agent_name FROM table_instance i JOIN table_agent a ON a.agent_id = i.agent_id WHERE i.campaign_session_id = ? ORDER BY a.agent_id", sessionId));
	}

	/** The session's agents an agent runs the session for: itself, when it has instances in it. */
	public static String getSessionAgentsForAgent(String sessionId, String agentId) {
		return agents(rows("SELECT DISTINCT a.agent_id, a.agent_name FROM table_instance i JOIN table_agent a ON a.agent_id = i.agent_id WHERE i.campaign_session_id = ? AND i.agent_id = ?", sessionId, agentId));
	}

	private static String agents(Vector rows) {
		StringBuilder xml = new StringBuilder("<list>");
		for (Object item : rows) xml.append("<object id=\"").append(((Vector) item).get(0)).append("\" name=\"").append(escapeAttribute(((Vector) item).get(1))).append("\"/>");
		return CConversionUtils.xmlToJson(xml.append("</list>").toString());
	}

	/** {"list": {"instance": [{"id", "index", "synchronization"}]}}: the agent's instances in the session. */
	public static String getAgentInstances(String sessionId, String agentId) {
		StringBuilder xml = new StringBuilder("<list>");
		for (Object item : rows("SELECT instance_id, instance_index, synchronization FROM table_instance WHERE campaign_session_id = ? AND agent_id = ? ORDER BY instance_index", sessionId, agentId)) {
			Vector row = (Vector) item;
			xml.append("<instance id=\"").append(row.get(0)).append("\" index=\"").append(row.get(1)).append("\" synchronization=\"").append(row.get(2)).append("\"/>");
		}
		return CConversionUtils.xmlToJson(xml.append("</list>").toString());
	}

	/** The session's state (5 scheduled, 2 running, 3 paused, 4 terminated). */
	public static String getSessionState(String sessionId) {
		return value("SELECT session_state FROM table_sess WHERE campaign_session_id = ?", sessionId);
	}

	public static String setSessionState(String sessionId, String state) {
		return update("UPDATE table_sess SET session_state = ? WHERE campaign_session_id = ?", state, sessionId);
	}

	/** The status the session was given from outside (2 running, 3 paused, 4 ended). */
	public static String getSessionStatus(String sessionId) {
		return value("SELECT session_status FROM table_sess WHERE campaign_session_id = ?", sessionId);
	}

	public static String setSessionStatus(String sessionId, String status) {
		return update("UPDATE table_sess SET session_status = ? WHERE campaign_session_id = ?", status, sessionId);
	}

	/** The status of an agent in a session ("" none yet, 1 running, 4 ended, 10 asked to stop, 11 stopped). */
	public static String getAgentStatus(String sessionId, String agentId) {
		return value("SELECT agent_status FROM table_sess_agent WHERE session_id = ? AND agent_id = ? ORDER BY category_id", sessionId, agentId);
	}

	public static String setAgentStatus(String sessionId, String agentId, String status) {
		Vector rows = rows("SELECT 1 FROM table_sess_agent WHERE session_id = ? AND agent_id = ?", sessionId, agentId);
		if (rows.isEmpty()) return result(DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_sess_agent (session_id, agent_id, category_id, conf_id, state, agent_status)"
				+ " VALUES (?, ?, 0, 0, 1, ?)", params(sessionId, agentId, status)));
		return update("UPDATE table_sess_agent SET agent_status = ? WHERE session_id = ? AND agent_id = ?", status, sessionId, agentId);
	}

	public static String getAgentSessionStatus(String sessionId, String agentId) {
		return getAgentStatus(sessionId, agentId);
	}

	public static String setAgentSessionStatus(String sessionId, String agentId, String status) {
		return setAgentStatus(sessionId, agentId, status);
	}

	/** The agent starts its part of the session: running (1). */
	public static String initAgentSession(String sessionId, String agentId) {
		return setAgentStatus(sessionId, agentId, "1");
	}

	/** The agent is at work: its last ping time; 1 when the agent is known. */
	public static String markAgentWorking(String agentId, String time) {
		return update("UPDATE table_agent SET last_ping = ? WHERE agent_id = ?", time, agentId);
	}

	/** The keep-alive of a signed-in agent: its session is alive (CServer refuses the call otherwise). */
	public static String ping(javax.servlet.http.HttpSession session, String url, String time) {
		session.setAttribute("last_ping", time);
		return result(1);
	}

	/** Sets a column of a session (table_sess by campaign_session_id, column named by the agent, checked against the schema); the rows changed. */
	public static String updateField(String id, String value, String table, String idColumn, String column) {
		if (!"table_sess".equals(table) || !"campaign_session_id".equals(idColumn)) return result(-1);
		if (rows("SELECT 1 FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = ? AND column_name IN (?, ?) HAVING COUNT(*) = 2",
				table, idColumn, column).isEmpty() || idColumn.equals(column)) return result(-1);
		return update("UPDATE " + table + " SET " + column + " = ? WHERE " + idColumn + " = ?", value, id);
	}

	public static String updateSessionField(String id, String value, String table, String idColumn, String column) {
		return updateField(id, value, table, idColumn, column);
	}

	public static String updateDateField(String id, String value, String table, String idColumn, String column) {
		return updateField(id, value, table, idColumn, column);
	}

	public static String setDateField(String id, String value, String table, String idColumn, String column) {
		return updateField(id, value, table, idColumn, column);
	}

	/** {"items": [session id, name, start date, campaign id, stop date]}. */
	public static String getSessionDetails(String sessionId) {
		Vector rows = rows("SELECT campaign_session_id, session_name, campaign_session_startDate, campaign_id, campaign_session_stopDate FROM table_sess WHERE campaign_session_id = ?", sessionId);
		return new org.json.JSONObject().put("items", new org.json.JSONArray(rows.isEmpty() ? new Vector() : (Vector) rows.get(0))).toString();
	}

	/** {"list": {"testcase": [{"id", "instanceId", "status"}]}}: the testcase results of the session. */
	public static String getSessionTestcaseResults(String sessionId) {
		StringBuilder xml = new StringBuilder("<list>");
		for (Object item : rows("SELECT case_id, instance_id, testcase_exec_result FROM table_exec WHERE campaign_session_id = ? ORDER BY instance_id, case_id", sessionId)) {
			Vector row = (Vector) item;
			xml.append("<testcase id=\"").append(row.get(0)).append("\" instanceId=\"").append(row.get(1)).append("\" status=\"").append(row.get(2)).append("\"/>");
		}
		return CConversionUtils.xmlToJson(xml.append("</list>").toString());
	}

	/** {"objects": {"object": [{"id", "parentId", "name"}]}}: every folder. */
	public static String fetchFolders() {
		StringBuilder xml = new StringBuilder("<objects>");
		for (Object item : rows("SELECT folder_id, folder_id_2, folder_name FROM table_folder ORDER BY folder_id")) {
			Vector row = (Vector) item;
			xml.append("<object id=\"").append(row.get(0)).append("\" parentId=\"").append(row.get(1)).append("\" name=\"").append(escapeAttribute(row.get(2))).append("\"/>");
		}
		return CConversionUtils.xmlToJson(xml.append("</objects>").toString());
	}

	/** {"list": {"test": [{"id", "name", "folderId", "categoryId", "testcase": [{"id", "name", "index"}]}]}}: the tests of the session (of one category, or all). */
	public static String getTestsOfSessionInCategory(String sessionId, String categoryId, String withIdOnly) {
		return tests(rows("SELECT t.test_id, t.test_name, t.folder_id, c.case_id, c.case_name, c.case_index, t.category_id" + SESSION_TESTS.replace("WHERE", "LEFT JOIN table_case c ON c.test_id = t.test_id WHERE")
				+ (categoryId == null ? "" : " AND t.category_id = ?") + " ORDER BY tc.test_rank, t.test_id, c.case_index, c.case_id", categoryId == null ? new Object[] { sessionId } : new Object[] { sessionId, categoryId }));
	}

	public static String getTestsOfSessionFiltered(String sessionId, String withIdOnly) {
		return getTestsOfSessionInCategory(sessionId, null, withIdOnly);
	}

	// the names the serial engine calls the same things by

	public static String getSessionTests(String sessionId, String deleteOldResults) {
		return getTestsOfSessionInCategory(sessionId, null, deleteOldResults);
	}

	public static String getSessionSut(String sessionId) {
		return getSessionSutDetails(sessionId);
	}

	public static String getSessionTestcaseDescriptionsAndSteps(String sessionId) {
		return getTestcaseDetails(sessionId);
	}

	public static String getSessionTestCanonicalPaths(String sessionId) {
		return getTestCanonicalPaths(sessionId);
	}

	public static String getSessionTestsAssets(String sessionId) {
		return getTestAssets(sessionId);
	}

	public static String fetchAgentInstances(String sessionId, String agentId) {
		return getAgentInstances(sessionId, agentId);
	}

	public static String markAgentActive(String sessionId, String agentId) {
		return initAgentSession(sessionId, agentId);
	}

	public static String setAgentRequest(String sessionId, String agentId, String status) {
		return setAgentStatus(sessionId, agentId, status);
	}

	public static String updateAgentMachineTime(String agentId, String time) {
		return markAgentWorking(agentId, time);
	}

	public static String getCampaignSessionStatus(String sessionId) {
		return getSessionStatus(sessionId);
	}

	public static String setCampaignSessionStatus(String sessionId, String status) {
		return setSessionStatus(sessionId, status);
	}

	public static String getCampaignSessionInfo(String sessionId) {
		return getSessionDetails(sessionId);
	}

	public static String getCampaignSessionEmail(String sessionId) {
		return getSessionOperatorEmail(sessionId);
	}

	public static String getCampaignSessionTestcases(String sessionId) {
		return getSessionTestcaseResults(sessionId);
	}

	private static String tests(Vector rows) {
		StringBuilder xml = new StringBuilder("<list>");
		String current = null;
		for (Object item : rows) {
			Vector row = (Vector) item;
			if (!row.get(0).equals(current)) {
				if (current != null) xml.append("</test>");
				current = (String) row.get(0);
				xml.append("<test id=\"").append(current).append("\" name=\"").append(escapeAttribute(row.get(1))).append("\" folderId=\"").append(row.get(2))
						.append("\" categoryId=\"").append(row.get(6)).append("\">");
			}
			// a test without testcase still has its (empty) testcase member: the agent stops reading the list at a test without one
			if (row.get(3) == null) xml.append("<testcase/>");
			else xml.append("<testcase id=\"").append(row.get(3)).append("\" name=\"").append(escapeAttribute(row.get(4))).append("\" index=\"").append(row.get(5)).append("\"/>");
		}
		if (current != null) xml.append("</test>");
		return CConversionUtils.xmlToJson(xml.append("</list>").toString());
	}

	/** param1 testcase id, param2 description, param3 steps, param4 editor type: the session's testcases. */
	public static String getTestcaseDetails(String sessionId) {
		return objects("SELECT c.case_id, COALESCE(c.case_description, ''), COALESCE(c.case_steps, '<object type=\"root\"></object>'), c.editor_type"
				+ SESSION_TESTS.replace("WHERE", "JOIN table_case c ON c.test_id = t.test_id WHERE") + " ORDER BY c.case_id", sessionId);
	}

	/** param1 test id, param2 additional info, param3 canonical path: the session's tests. */
	public static String getTestCanonicalPaths(String sessionId) {
		return objects("SELECT t.test_id, COALESCE(t.test_additional_info, ''), t.canonical_path" + SESSION_TESTS + " ORDER BY t.test_id", sessionId);
	}

	/** param1 test id, param2 prerequisites, param3 description: the session's tests. */
	public static String getTestsPrerequisitesAndDescriptions(String sessionId) {
		return objects("SELECT t.test_id, COALESCE(t.test_prerequisites, ''), COALESCE(t.test_description, '')" + SESSION_TESTS + " ORDER BY t.test_id", sessionId);
	}

	public static String getSessionTestPrerequisitesAndDescriptions(String sessionId) {
		return getTestsPrerequisitesAndDescriptions(sessionId);
	}

	/** param1 testcase id, param2 additional info: the session's testcases. */
	public static String getTestcaseAdditionalInfos(String sessionId) {
		return objects("SELECT c.case_id, COALESCE(c.case_additional_info, '')" + SESSION_TESTS.replace("WHERE", "JOIN table_case c ON c.test_id = t.test_id WHERE") + " ORDER BY c.case_id", sessionId);
	}

	public static String getSessionTestcaseAdditionalInfos(String sessionId) {
		return getTestcaseAdditionalInfos(sessionId);
	}

	/** {"test": [{"id", "bug": [{"id"}]}]}: the bugs of a tracker linked to the session's tests and to this session, or to another one. */
	private static String testDefects(int connectorIndex, String sessionId, boolean currentSession) {
		java.util.Map<String, org.json.JSONObject> tests = new java.util.LinkedHashMap<>();
		for (Object item : rows("SELECT DISTINCT lt.node_id, lt.defect_id FROM table_def_link lt JOIN table_def_link ls ON ls.defect_id = lt.defect_id AND ls.conn_index = lt.conn_index"
				+ " AND ls.node_kind = 'session' AND ls.node_id " + (currentSession ? "=" : "<>") + " ? WHERE lt.node_kind = 'test' AND lt.conn_index = ? AND lt.node_id IN (SELECT t.test_id"
				+ SESSION_TESTS + ") ORDER BY lt.node_id, lt.defect_id", sessionId, connectorIndex, sessionId)) {
			String testId = (String) ((Vector) item).get(0);
			tests.computeIfAbsent(testId, id -> new org.json.JSONObject().put("id", id).put("bug", new org.json.JSONArray()))
					.getJSONArray("bug").put(new org.json.JSONObject().put("id", ((Vector) item).get(1)));
		}
		return new org.json.JSONObject().put("test", new org.json.JSONArray(tests.values())).toString();
	}

	public static String getTestDefectsInCurrentSession(int connectorIndex, String sessionId) {
		return testDefects(connectorIndex, sessionId, true);
	}

	public static String getTestDefectsInOtherSessions(int connectorIndex, String sessionId) {
		return testDefects(connectorIndex, sessionId, false);
	}

	public static String getSessionTestBugsInCurrentSession(int connectorIndex, String sessionId) {
		return testDefects(connectorIndex, sessionId, true);
	}

	public static String getSessionTestsDefectsInOtherSessions(int connectorIndex, String sessionId) {
		return testDefects(connectorIndex, sessionId, false);
	}

	// ---- the files attached to the session, its tests and testcases (table_attach), handed to the launcher

	/** {"&lt;id&gt;": [{"id", "name"}]} of the rows (node id, attachment id, name) of a query. */
	private static String attachments(String sql, Object... values) {
		org.json.JSONObject json = new org.json.JSONObject();
		for (Object item : rows(sql, values))
			json.append((String) ((Vector) item).get(0), new org.json.JSONObject().put("id", Integer.parseInt((String) ((Vector) item).get(1))).put("name", ((Vector) item).get(2)));
		return json.toString();
	}

	/** {"objects": {"object": [{"id", "name"}]}}: the session's files. */
	public static String getSessionAttachments(String sessionId) {
		StringBuilder xml = new StringBuilder("<objects>");
		for (Object item : rows("SELECT attachment_id, attachment_name FROM table_attach WHERE node_kind = 'session' AND node_id = ? ORDER BY attachment_id", sessionId))
			xml.append("<object id=\"").append(((Vector) item).get(0)).append("\" name=\"").append(escapeAttribute(((Vector) item).get(1))).append("\"/>");
		return CConversionUtils.xmlToJson(xml.append("</objects>").toString());
	}

	public static String getTestAttachments(String sessionId) {
		return attachments("SELECT f.node_id, f.attachment_id, f.attachment_name FROM table_attach f WHERE f.node_kind = 'test' AND f.node_id IN (SELECT t.test_id" + SESSION_TESTS
				+ ") ORDER BY f.node_id, f.attachment_id", sessionId);
	}

	public static String getSessionTestsAttachments(String sessionId) {
		return getTestAttachments(sessionId);
	}

	public static String getTestcaseAttachments(String sessionId) {
		return attachments("SELECT f.node_id, f.attachment_id, f.attachment_name FROM table_attach f WHERE f.node_kind = 'testcase' AND f.node_id IN (SELECT c.case_id"
				+ SESSION_TESTS.replace("WHERE", "JOIN table_case c ON c.test_id = t.test_id WHERE") + ") ORDER BY f.node_id, f.attachment_id", sessionId);
	}

	public static String getSessionTestcaseAttachments(String sessionId) {
		return getTestcaseAttachments(sessionId);
	}

	/** The content of a file of table_attach, in Base64. */
	public static String getAttachmentContent(String attachmentId) {
		return result(value("SELECT REPLACE(TO_BASE64(attachment_content), '\\n', '') FROM table_attach WHERE attachment_id = ?", attachmentId));
	}

	/** {"&lt;test id&gt;": [parent test ids]}: the tests each test depends on. */
	public static String getParentTestsJson() {
		org.json.JSONObject json = new org.json.JSONObject();
		for (Object item : rows("SELECT test_id, parent_test_id FROM table_test_dep ORDER BY test_id, parent_test_id"))
			json.append((String) ((Vector) item).get(0), Integer.parseInt((String) ((Vector) item).get(1)));
		return json.toString();
	}

	/** {"&lt;test id&gt;": [{"id", "name"}]}: the assets each test of the session requires. */
	public static String getTestAssets(String sessionId) {
		org.json.JSONObject json = new org.json.JSONObject();
		for (Object item : rows("SELECT a.test_id, a.asset_id" + SESSION_TESTS.replace("WHERE", "JOIN table_test_asset a ON a.test_id = t.test_id WHERE") + " ORDER BY a.test_id, a.asset_id", sessionId))
			json.append(((Vector) item).get(0).toString(), new org.json.JSONObject().put("id", Integer.parseInt((String) ((Vector) item).get(1))).put("name", ""));
		return json.toString();
	}

	/** {"&lt;test id&gt;": [{"id", "name", "values": [..]}]}: the attributes of the session's tests. */
	public static String getTestAttributesJson(String sessionId) {
		org.json.JSONObject json = new org.json.JSONObject();
		java.util.Map<String, org.json.JSONObject> attributes = new java.util.HashMap<>();
		for (Object item : rows("SELECT a.test_id, a.attribute_id, a.attribute_name, a.attribute_value" + SESSION_TESTS.replace("WHERE", "JOIN table_test_attr a ON a.test_id = t.test_id WHERE")
				+ " ORDER BY a.test_id, a.attribute_id, a.value_index", sessionId)) {
			Vector row = (Vector) item;
			org.json.JSONObject attribute = attributes.get(row.get(0) + "/" + row.get(1));
			if (attribute == null) {
				attributes.put(row.get(0) + "/" + row.get(1), attribute = new org.json.JSONObject().put("id", Integer.parseInt((String) row.get(1))).put("name", row.get(2)).put("values", new org.json.JSONArray()));
				json.append((String) row.get(0), attribute);
			}
			attribute.getJSONArray("values").put(row.get(3));
		}
		return json.toString();
	}

	/** {"&lt;testcase id&gt;": [{"type", "name", "value"}]}: the parameters of the session's testcases. */
	public static String getTestcaseParamsJson(String sessionId) {
		org.json.JSONObject json = new org.json.JSONObject();
		for (Object item : rows("SELECT p.case_id, p.param_type, p.param_name, p.param_value" + SESSION_TESTS.replace("WHERE", "JOIN table_case c ON c.test_id = t.test_id JOIN table_case_param p ON p.case_id = c.case_id WHERE")
				+ " ORDER BY p.case_id, p.param_index", sessionId)) {
			Vector row = (Vector) item;
			json.append((String) row.get(0), new org.json.JSONObject().put("type", Integer.parseInt((String) row.get(1))).put("name", row.get(2)).put("value", row.get(3) == null ? "" : row.get(3)));
		}
		return json.toString();
	}

	/** {"&lt;id&gt;": [{"name", "value"}]}: custom fields of one type (table_custom_value) of a SUT, or of the session's tests or testcases. */
	private static String customFields(String kind, String type, String sessionOrSutId) {
		String nodes = kind.equals("sut") ? "SELECT ?" : kind.equals("test") ? "SELECT t.test_id" + SESSION_TESTS
				: "SELECT c.case_id" + SESSION_TESTS.replace("WHERE", "JOIN table_case c ON c.test_id = t.test_id WHERE");
		org.json.JSONObject json = new org.json.JSONObject();
		for (Object item : rows("SELECT node_id, field_name, field_value FROM table_custom_value WHERE node_kind = ? AND field_type = ? AND node_id IN (" + nodes + ")"
				+ " ORDER BY node_id, field_name", kind, type, sessionOrSutId))
			json.append((String) ((Vector) item).get(0), new org.json.JSONObject().put("name", ((Vector) item).get(1)).put("value", ((Vector) item).get(2) == null ? "" : ((Vector) item).get(2)));
		return json.toString();
	}

	public static String getSutBooleanCustomFields(String sutId) {
		return customFields("sut", "boolean", sutId);
	}

	public static String getTestBooleanCustomFields(String sessionId) {
		return customFields("test", "boolean", sessionId);
	}

	public static String getTestCustomFieldsBoolean(String sessionId) {
		return customFields("test", "boolean", sessionId);
	}

	public static String getTestcaseBooleanCustomFields(String sessionId) {
		return customFields("testcase", "boolean", sessionId);
	}

	public static String getTestcaseCustomFieldsBoolean(String sessionId) {
		return customFields("testcase", "boolean", sessionId);
	}

	public static String getSutIntegerCustomFields(String sutId) {
		return customFields("sut", "integer", sutId);
	}

	public static String getTestIntegerCustomFields(String sessionId) {
		return customFields("test", "integer", sessionId);
	}

	public static String getTestCustomFieldsInteger(String sessionId) {
		return customFields("test", "integer", sessionId);
	}

	public static String getTestcaseIntegerCustomFields(String sessionId) {
		return customFields("testcase", "integer", sessionId);
	}

	public static String getTestcaseCustomFieldsInteger(String sessionId) {
		return customFields("testcase", "integer", sessionId);
	}

	public static String getSutStringCustomFields(String sutId) {
		return customFields("sut", "string", sutId);
	}

	public static String getTestStringCustomFields(String sessionId) {
		return customFields("test", "string", sessionId);
	}

	public static String getTestCustomFieldsString(String sessionId) {
		return customFields("test", "string", sessionId);
	}

	public static String getTestcaseStringCustomFields(String sessionId) {
		return customFields("testcase", "string", sessionId);
	}

	public static String getTestcaseCustomFieldsString(String sessionId) {
		return customFields("testcase", "string", sessionId);
	}

	public static String getSutHtmlCustomFields(String sutId) {
		return customFields("sut", "html", sutId);
	}

	public static String getTestHtmlCustomFields(String sessionId) {
		return customFields("test", "html", sessionId);
	}

	public static String getTestCustomFieldsHtml(String sessionId) {
		return customFields("test", "html", sessionId);
	}

	public static String getTestcaseHtmlCustomFields(String sessionId) {
		return customFields("testcase", "html", sessionId);
	}

	public static String getTestcaseCustomFieldsHtml(String sessionId) {
		return customFields("testcase", "html", sessionId);
	}

	public static String getSutStringChoiceCustomFields(String sutId) {
		return customFields("sut", "choice", sutId);
	}

	public static String getTestStringChoiceCustomFields(String sessionId) {
		return customFields("test", "choice", sessionId);
	}

	public static String getTestCustomFieldsStringChoice(String sessionId) {
		return customFields("test", "choice", sessionId);
	}

	public static String getTestcaseStringChoiceCustomFields(String sessionId) {
		return customFields("testcase", "choice", sessionId);
	}

	public static String getTestcaseCustomFieldsStringChoice(String sessionId) {
		return customFields("testcase", "choice", sessionId);
	}

	/** A scheduled session runs with the values its tests and testcases have. */
	public static String getScheduledTestAttributesJson(String sessionId) {
		return getTestAttributesJson(sessionId);
	}

	public static String getScheduledTestcaseParamsJson(String sessionId) {
		return getTestcaseParamsJson(sessionId);
	}

	/** {"&lt;test id&gt;": [asset ids]} for the tests given ("1,2,3"). */
	public static String getTestIdArrayJson(String testIds) {
		org.json.JSONObject json = new org.json.JSONObject();
		for (String testId : ids(testIds)) json.put(testId, new org.json.JSONArray());
		for (String testId : ids(testIds))
			for (Object assetId : rows("SELECT asset_id FROM table_test_asset WHERE test_id = ? ORDER BY asset_id", testId)) json.getJSONArray(testId).put(Integer.parseInt((String) assetId));
		return json.toString();
	}

	/** {"&lt;test id&gt;": asset rule} for the tests given. */
	public static String getTestIdRuleJson(String testIds) {
		org.json.JSONObject json = new org.json.JSONObject();
		for (String testId : ids(testIds)) {
			String rule = value("SELECT asset_rule FROM table_test WHERE test_id = ?", testId);
			json.put(testId, rule.isEmpty() ? 1 : Integer.parseInt(rule));
		}
		return json.toString();
	}

	private static java.util.List<String> ids(String list) {
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (String id : (list == null ? "" : list).split(",")) if (id.trim().matches("\\d+")) ids.add(id.trim());
		return ids;
	}

	/** [testcase ids] of the category's testcases whose result on the instance has that status. */
	public static String getTestcaseIdsByStatusJson(String sessionId, String categoryId, String instanceId, String status) {
		org.json.JSONArray ids = new org.json.JSONArray();
		for (Object id : rows("SELECT e.case_id FROM table_exec e JOIN table_case c ON c.case_id = e.case_id JOIN table_test t ON t.test_id = c.test_id"
				+ " WHERE e.campaign_session_id = ? AND t.category_id = ? AND e.instance_id = ? AND e.testcase_exec_result = ? ORDER BY e.case_id", sessionId, categoryId, instanceId, status))
			ids.put(Integer.parseInt((String) id));
		return ids.toString();
	}

	/** Creates a testcase of the test from its form (1 name, 3 description, 50 steps); its id. */
	public static String createTestcase(String testId, String form) {
		String name = "default", description = "", steps = "<object type=\"root\"></object>";
		for (Object item : new org.json.JSONObject(form).getJSONObject("form").getJSONArray("formItem")) {
			org.json.JSONObject formItem = (org.json.JSONObject) item;
			Object content = formItem.has("content") ? formItem.get("content") : formItem.opt("value");
			if (formItem.getInt("id") == 1) name = String.valueOf(content);
			else if (formItem.getInt("id") == 3) description = String.valueOf(content);
			else if (formItem.getInt("id") == 50) steps = String.valueOf(content);
		}
		return result(DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_case (test_id, case_name, case_index, case_description, case_steps)"
				+ " SELECT ?, ?, COALESCE(MAX(case_index), 0) + 1, ?, ? FROM table_case WHERE test_id = ?", params(testId, name, description, steps, testId)));
	}

	// ---- the results (DataAccess.executionStore())

	/** Stores a testcase result; its steps {"step": [{"timestamp", "status", "comments"}]}. The execution's id. */
	public static String insertTestcaseResult(String sessionId, String testcaseId, String instanceId, String status, String steps, String timestamp) {
		Vector executionSteps = new Vector();
		for (Object item : new org.json.JSONObject(steps).getJSONArray("step")) {
			org.json.JSONObject step = (org.json.JSONObject) item;
			executionSteps.add(new com.zenrano.xagent.launcher.CExecutionStep(step.optString("timestamp"), Short.parseShort(step.optString("status", "0")), step.optString("comments")));
		}
		return result(DataAccess.executionStore().insertTestcaseResult(Integer.parseInt(sessionId), Integer.parseInt(testcaseId), Integer.parseInt(instanceId),
				new com.zenrano.xagent.launcher.CReturnStatus(Short.parseShort(status), executionSteps), Long.parseLong(timestamp), AppContext.VERSION_NAME));
	}

	public static String insertTestResult(String sessionId, String testId, String instanceId, String status, String timestamp) {
		return result(DataAccess.executionStore().insertTestResult(Integer.parseInt(sessionId), Integer.parseInt(testId), Integer.parseInt(instanceId), Short.parseShort(status), Long.parseLong(timestamp)));
	}

	/** The test's result from its testcases' results on the instance, -1 when none is stored. */
	public static String consolidateTestResult(String sessionId, String instanceId, String testId) {
		return result(Integer.parseInt(DataAccess.queryStore().getConsolidatedTestResult(testId, sessionId, instanceId)));
	}

	public static String getTestcaseExecutionId(String sessionId, String testcaseId, String instanceId) {
		return result(DataAccess.executionStore().getTestcaseExecutionId(Integer.parseInt(sessionId), Integer.parseInt(testcaseId), Integer.parseInt(instanceId)));
	}

	/** Attaches a file (name, content in Base64) to a testcase's result (table_attach, kind "execution"); 1, or -1. */
	public static String uploadTestcaseAttachment(String testcaseExecutionId, String name, String content) {
		return attach("execution", testcaseExecutionId, name, content);
	}

	/** Attaches a file to the results of a session (kind "sessionresult"). */
	public static String uploadSessionAttachment(String sessionId, String name, String content) {
		return attach("sessionresult", sessionId, name, content);
	}

	private static String attach(String kind, String nodeId, String name, String content) {
		return result(DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_attach (node_kind, node_id, attachment_name, attachment_content) VALUES (?, ?, ?, ?)",
				params(kind, nodeId, name, java.util.Base64.getDecoder().decode(content))) > 0 ? 1 : -1);
	}

	/** {"&lt;testcase id&gt;": [{"id", "name"}]}: the files of the session's results of the testcases given ("1,2,3"). */
	public static String getTestcaseAttachmentsJson(String sessionId, String testcaseIds) {
		Vector values = params(sessionId);
		StringBuilder in = new StringBuilder();
		for (String id : ids(testcaseIds)) {
			in.append(in.length() == 0 ? "?" : ", ?");
			values.add(id);
		}
		if (in.length() == 0) return "{}";
		return attachments("SELECT e.case_id, f.attachment_id, f.attachment_name FROM table_attach f JOIN table_exec e ON e.testcase_exec_id = f.node_id"
				+ " WHERE f.node_kind = 'execution' AND e.campaign_session_id = ? AND e.case_id IN (" + in + ") ORDER BY e.case_id, f.attachment_id", values.toArray());
	}

	public static String buildTestcaseJson(String sessionId, String testcaseIds) {
		return getTestcaseAttachmentsJson(sessionId, testcaseIds);
	}

	/** {"success", "failure", "indefinite", "notExecuted", "notExecutable", "info", "max"}: the results of the category's testcases on the agent's instance of that index. */
	public static String getResultsStatsJson(String sessionId, String categoryId, String agentId, String instanceIndex) {
		int[] counts = new int[9];
		for (Object item : rows("SELECT e.testcase_exec_result FROM table_exec e JOIN table_instance i ON i.instance_id = e.instance_id JOIN table_case c ON c.case_id = e.case_id"
				+ " JOIN table_test t ON t.test_id = c.test_id WHERE e.campaign_session_id = ? AND t.category_id = ? AND i.agent_id = ? AND i.instance_index = ?", sessionId, categoryId, agentId, instanceIndex)) {
			int status = Integer.parseInt((String) item);
			if (status >= 0 && status < counts.length) counts[status]++;
		}
		int max = 0;
		for (int count : counts) max += count;
		return new org.json.JSONObject().put("success", counts[1]).put("failure", counts[2]).put("indefinite", counts[6]).put("notExecuted", counts[0])
				.put("notExecutable", counts[4]).put("info", counts[8]).put("max", Math.max(max, 1)).toString();
	}

	public static String getEstimatedTime(String testId) {
		String time = value("SELECT estimated_time FROM table_test WHERE test_id = ?", testId);
		return result(time.isEmpty() ? -1 : Long.parseLong(time));
	}

	public static String saveEstimatedTime(String testId, String time) {
		return update("UPDATE table_test SET estimated_time = ? WHERE test_id = ?", time, testId);
	}

	/** The SUT of that name and version (created when new) becomes the session's; its id. */
	public static String getOrCreateSutId(String sessionId, String sutId, String name, String version) {
		int id = Integer.parseInt(value("SELECT COALESCE(MAX(sut_id), -1) FROM table_sut WHERE sut_name = ? AND sut_version = ?", name, version));
		if (id < 0) id = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_sut (folder_id, sut_name, sut_version) SELECT COALESCE(MAX(folder_id), 0), ?, ? FROM table_sut WHERE sut_id = ?",
				params(name, version, sutId));
		if (id > 0) update("UPDATE table_sess SET sut_id = ? WHERE campaign_session_id = ?", id, sessionId);
		return result(id);
	}

	// ---- the synchronization of the instances (table_synchro: a row a released or reached step, 0 = the instance itself)

	/** The first instance of a category is released (synchronization by instance). */
	public static String initInstanceSynchronization(String instanceId, String categoryId, String step) {
		return setSynchroReady(instanceId, categoryId, "0");
	}

	/**
	 * Synchronization by instance (the instance's synchronization 3): releases the instance given. By test or
	 * testcase (1, 2): the instance given reached the step (the next test or testcase); a session id given
	 * releases the step for all its instances.
	 */
	public static String setSynchroReady(String id, String categoryId, String step) {
		Vector rows = rows("SELECT campaign_session_id, synchronization FROM table_instance WHERE instance_id = ?", id);
		if (rows.isEmpty()) return result(DataAccess.executionStore().setTestcaseSynchro(id, categoryId, step));
		Vector instance = (Vector) rows.get(0);
		if (!"3".equals(instance.get(1))) return setSynchronizationData(id, categoryId, step);
		return result(DataAccess.getSqlEngine().execute((short) 2, "REPLACE INTO table_synchro (campaign_session_id, category_id, instance_id, synchro_id, ready) VALUES (?, ?, ?, 0, 1)",
				params(instance.get(0), categoryId, id)));
	}

	/** The instance reached a test or testcase (synchronization by test or testcase). */
	public static String setSynchronizationData(String instanceId, String categoryId, String synchroId) {
		return result(DataAccess.getSqlEngine().execute((short) 2, "REPLACE INTO table_synchro (campaign_session_id, category_id, instance_id, synchro_id, ready)"
				+ " SELECT campaign_session_id, ?, instance_id, ?, 0 FROM table_instance WHERE instance_id = ?", params(categoryId, synchroId, instanceId)));
	}

	public static String deleteSynchronizationData(String instanceId, String categoryId) {
		return update("DELETE FROM table_synchro WHERE instance_id = ? AND category_id = ?", instanceId, categoryId);
	}

	public static String isInstanceReady(String sessionId, String categoryId, String instanceId) {
		return result(DataAccess.queryStore().getInstanceReadyState(Integer.parseInt(sessionId), Integer.parseInt(categoryId), Integer.parseInt(instanceId)) > 0);
	}

	/** True once the step was released, or once all the instances expected reached it (which releases it). */
	public static String areAllInstancesReady(String sessionId, String categoryId, String synchroId, String instancesNumber) {
		int released = rows("SELECT 1 FROM table_synchro WHERE campaign_session_id = ? AND category_id = ? AND instance_id = 0 AND synchro_id = ? AND ready = 1",
				sessionId, categoryId, synchroId).size();
		int reached = rows("SELECT DISTINCT instance_id FROM table_synchro WHERE campaign_session_id = ? AND category_id = ? AND instance_id > 0 AND synchro_id = ?",
				sessionId, categoryId, synchroId).size();
		// once all reached it, the step stays released: an instance that goes on deletes its data at its end
		if (released == 0 && reached >= Integer.parseInt(instancesNumber)) released = DataAccess.executionStore().setTestcaseSynchro(sessionId, categoryId, synchroId);
		return result(released > 0);
	}
}
