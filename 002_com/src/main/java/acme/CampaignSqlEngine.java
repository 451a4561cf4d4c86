package acme;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.utils.CTextUtils;

/**
 * The SQL engine of one family of tables, registered by DatabaseBootstrap; its statements run through SqlEngine.
 * This one holds the campaign sessions: the session plan (table_sess, table_test_camp, table_case and the
 * assets) read as XML (DataAccess.queryStore()) and the testcase and test results of each instance
 * (table_exec, table_test_exec, table_instance, table_synchro) written by DataAccess.executionStore().
 * A result is kept once for a session, a testcase (or test) and an instance: a new one replaces it.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CampaignSqlEngine extends SqlEngine {

	private static Vector params(Object... values) {
		Vector params = new Vector();
		for (Object value : values) params.add(value);
		return params;
	}

	private static String escapeAttribute(Object value) {
		return CTextUtils.escapeAttributeString(value == null ? "" : value.toString());
	}

	// ---- the session plan

	/** &lt;testcases&gt;&lt;testcase id testId categoryId devCompleted authCompleted/&gt;...: the testcases of the tests of the session's campaign. */
	public String getSessionTestcasesXml(String campaignSessionId, boolean byRank) {
		Vector rows = executeQuery((short) 10, "SELECT c.case_id, c.test_id, t.category_id, c.testcase_dev_completed, c.testcase_auth_completed"
				+ " FROM table_sess s JOIN table_test_camp tc ON tc.campaign_id = s.campaign_id JOIN table_test t ON t.test_id = tc.test_id"
				+ " JOIN table_case c ON c.test_id = tc.test_id WHERE s.campaign_session_id = ? ORDER BY " + (byRank ? "tc.test_rank, " : "") + "c.test_id, c.case_index, c.case_id",
				params(campaignSessionId));
		StringBuilder xml = new StringBuilder("<testcases>");
		for (Object item : rows) {
			Vector row = (Vector) item;
			xml.append("<testcase id=\"").append(row.get(0)).append("\" testId=\"").append(row.get(1)).append("\" categoryId=\"").append(row.get(2))
					.append("\" devCompleted=\"").append(row.get(3)).append("\" authCompleted=\"").append(row.get(4)).append("\"/>");
		}
		return xml.append("</testcases>").toString();
	}

	/** &lt;tests&gt;&lt;test id assetRule assetId/&gt;...: the tests of the session's campaign, one node a required asset. */
	public String getSessionTestsXml(String campaignSessionId, boolean byRank) {
		Vector rows = executeQuery((short) 10, "SELECT t.test_id, t.asset_rule, a.asset_id FROM table_sess s JOIN table_test_camp tc ON tc.campaign_id = s.campaign_id"
				+ " JOIN table_test t ON t.test_id = tc.test_id JOIN table_test_asset a ON a.test_id = t.test_id WHERE s.campaign_session_id = ?"
				+ " ORDER BY " + (byRank ? "tc.test_rank, " : "") + "t.test_id, a.asset_id", params(campaignSessionId));
		StringBuilder xml = new StringBuilder("<tests>");
		for (Object item : rows) {
			Vector row = (Vector) item;
			xml.append("<test id=\"").append(row.get(0)).append("\" assetRule=\"").append(row.get(1)).append("\" assetId=\"").append(row.get(2)).append("\"/>");
		}
		return xml.append("</tests>").toString();
	}

	/** &lt;objects&gt;&lt;object id name index/&gt;...: the testcases of a test. */
	public String getTestTestcasesXml(String testId) {
		Vector rows = executeQuery((short) 10, "SELECT case_id, case_name, case_index FROM table_case WHERE test_id = ? ORDER BY case_index, case_id", params(testId));
		StringBuilder xml = new StringBuilder("<objects>");
		for (Object item : rows) {
			Vector row = (Vector) item;
			xml.append("<object id=\"").append(row.get(0)).append("\" name=\"").append(escapeAttribute(row.get(1))).append("\" index=\"").append(row.get(2)).append("\"/>");
		}
		return xml.append("</objects>").toString();
	}

	/** Puts the steps XML of each testcase the condition (on table_case) selects, by testcase id. */
	public void loadTestcaseSteps(String condition, Map steps) {
		for (Object item : query((short) 10, "SELECT case_id, case_steps FROM table_case WHERE " + condition + " ORDER BY case_id")) {
			Vector row = (Vector) item;
			if (row.get(1) != null) steps.put(Integer.valueOf((String) row.get(0)), row.get(1));
		}
	}

	/** The test's result from its testcases' results on that session and instance, "-1" when none is stored. */
	public String getConsolidatedTestResult(String testId, String campaignSessionId, String instanceId) {
		Vector results = executeQuery((short) 10, "SELECT e.testcase_exec_result FROM table_exec e JOIN table_case c ON c.case_id = e.case_id"
				+ " WHERE c.test_id = ? AND e.campaign_session_id = ? AND e.instance_id = ?", params(testId, campaignSessionId, instanceId));
		if (results.isEmpty()) return "-1";
		Vector<Short> statuses = new Vector<>();
		for (Object result : results) statuses.add(Short.valueOf((String) result));
		return "" + CLauncherUtils.testcasesResultsToTestResult(statuses.iterator(), AppContext.SERVER_CONFIG != null && AppContext.SERVER_CONFIG.notExecutableSignificantResultInTestcases);
	}

	/** 1 once the instance was released for that category (synchronization by instance), else -1. */
	public int getInstanceReadyState(int campaignSessionId, int categoryId, int instanceId) {
		Vector rows = executeQuery((short) 10, "SELECT ready FROM table_synchro WHERE campaign_session_id = ? AND category_id = ? AND instance_id = ? AND synchro_id = 0 AND ready = 1",
				params(campaignSessionId, categoryId, instanceId));
		return rows.isEmpty() ? -1 : 1;
	}

	// ---- the results

	/** The instances of the session (all, or those on the agents given). */
	public Vector getSessionInstances(int campaignSessionId, Vector agentIds) {
		Vector params = params(campaignSessionId);
		StringBuilder sql = new StringBuilder("SELECT instance_id FROM table_instance WHERE campaign_session_id = ?");
		if (agentIds != null && !agentIds.isEmpty()) {
			sql.append(" AND agent_id IN (");
			for (int i = 0; i < agentIds.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				params.add(agentIds.get(i));
			}
			sql.append(")");
		}
		Vector ids = new Vector();
		for (Object id : executeQuery((short) 10, sql.append(" ORDER BY instance_index, instance_id").toString(), params)) ids.add(Integer.valueOf((String) id));
		return ids;
	}

	/** Stores a testcase result (its steps as the message XML); the id of the execution, -1 on error. */
	public int insertTestcaseResult(int campaignSessionId, int testcaseId, int instanceId, CReturnStatus returnStatus, long timestamp, String version) {
		StringBuilder message = new StringBuilder(StepXmlBuilder.getHeader());
		Vector steps = returnStatus.getExecutionSteps();
		for (int i = 0; steps != null && i < steps.size(); i++) message.append(StepXmlBuilder.toXml((CExecutionStep) steps.get(i)));
		return storeTestcaseResult(campaignSessionId, testcaseId, instanceId, returnStatus.getResult(), message.append(StepXmlBuilder.getFooter()).toString(), timestamp, version);
	}

	private int storeTestcaseResult(int campaignSessionId, int testcaseId, int instanceId, short status, String message, long timestamp, String version) {
		if (execute((short) 2, "REPLACE INTO table_exec (campaign_session_id, case_id, instance_id, testcase_exec_result, testcase_exec_message, testcase_exec_date, testcase_exec_version)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", params(campaignSessionId, testcaseId, instanceId, status, message, timestamp, version)) < 0) return -1;
		return getTestcaseExecutionId(campaignSessionId, testcaseId, instanceId);
	}

	/** The id of the testcase's execution on that session and instance, -1 if none. */
	public int getTestcaseExecutionId(int campaignSessionId, int testcaseId, int instanceId) {
		Vector rows = executeQuery((short) 10, "SELECT testcase_exec_id FROM table_exec WHERE campaign_session_id = ? AND case_id = ? AND instance_id = ?",
				params(campaignSessionId, testcaseId, instanceId));
		return rows.isEmpty() ? -1 : Integer.parseInt((String) rows.get(0));
	}

	/** Stores a test result; the id of the test execution, -1 on error. */
	public int insertTestResult(int campaignSessionId, int testId, int instanceId, short status, long timestamp) {
		if (execute((short) 2, "REPLACE INTO table_test_exec (campaign_session_id, test_id, instance_id, test_exec_result, test_exec_date) VALUES (?, ?, ?, ?, ?)",
				params(campaignSessionId, testId, instanceId, status, timestamp)) < 0) return -1;
		Vector rows = executeQuery((short) 10, "SELECT test_exec_id FROM table_test_exec WHERE campaign_session_id = ? AND test_id = ? AND instance_id = ?",
				params(campaignSessionId, testId, instanceId));
		return rows.isEmpty() ? -1 : Integer.parseInt((String) rows.get(0));
	}

	public void presetTestcaseResults(int campaignSessionId, Vector testcaseIds, short status, String message, long timestamp) {
		presetTestcaseResultsOnInstances(campaignSessionId, testcaseIds, getSessionInstances(campaignSessionId, null), status, message, timestamp);
	}

	public void presetTestcaseResultsOnAgents(int campaignSessionId, Vector testcaseIds, Vector agentIds, short status, String message, long timestamp) {
		presetTestcaseResultsOnInstances(campaignSessionId, testcaseIds, getSessionInstances(campaignSessionId, agentIds), status, message, timestamp);
	}

	public void presetTestcaseResultsOnInstance(int campaignSessionId, Vector testcaseIds, short status, String message, long timestamp, int instanceId) {
		presetTestcaseResultsOnInstances(campaignSessionId, testcaseIds, params(instanceId), status, message, timestamp);
	}

	/** The forced testcases keep their status with their original comment (testcase id -&gt; comment), on one instance (&gt; 0) or all. */
	public void presetForcedTestcaseResults(int campaignSessionId, Vector testcaseIds, HashMap originalComments, int singleInstanceId, short status, long timestamp) {
		Vector instanceIds = singleInstanceId > 0 ? params(singleInstanceId) : getSessionInstances(campaignSessionId, null);
		for (Object testcaseId : testcaseIds) {
			Object comment = originalComments.get(testcaseId);
			for (Object instanceId : instanceIds)
				storeTestcaseResult(campaignSessionId, (Integer) testcaseId, (Integer) instanceId, status, comment == null ? "<message></message>" : comment.toString(), timestamp, AppContext.VERSION_NAME);
		}
	}

	private void presetTestcaseResultsOnInstances(int campaignSessionId, Vector testcaseIds, Vector instanceIds, short status, String message, long timestamp) {
		for (Object testcaseId : testcaseIds)
			for (Object instanceId : instanceIds)
				storeTestcaseResult(campaignSessionId, (Integer) testcaseId, (Integer) instanceId, status, message, timestamp, AppContext.VERSION_NAME);
	}

	public void presetTestResults(int campaignSessionId, Vector testIds, short status, long timestamp) {
		presetTestResultsOnInstances(campaignSessionId, testIds, getSessionInstances(campaignSessionId, null), status, timestamp);
	}

	public void presetTestResultsOnAgents(int campaignSessionId, Vector testIds, Vector agentIds, short status, long timestamp) {
		presetTestResultsOnInstances(campaignSessionId, testIds, getSessionInstances(campaignSessionId, agentIds), status, timestamp);
	}

	public void presetTestResultsOnInstance(int campaignSessionId, Vector testIds, short status, long timestamp, int instanceId) {
		presetTestResultsOnInstances(campaignSessionId, testIds, params(instanceId), status, timestamp);
	}

	private void presetTestResultsOnInstances(int campaignSessionId, Vector testIds, Vector instanceIds, short status, long timestamp) {
		for (Object testId : testIds)
			for (Object instanceId : instanceIds) insertTestResult(campaignSessionId, (Integer) testId, (Integer) instanceId, status, timestamp);
	}

	/** Releases a test or testcase (synchronization by test or testcase) for the category's instances; the rows changed. */
	public int setTestcaseSynchro(String campaignSessionId, String categoryId, String synchroId) {
		return execute((short) 2, "REPLACE INTO table_synchro (campaign_session_id, category_id, instance_id, synchro_id, ready) VALUES (?, ?, 0, ?, 1)",
				params(campaignSessionId, categoryId, synchroId));
	}
}
