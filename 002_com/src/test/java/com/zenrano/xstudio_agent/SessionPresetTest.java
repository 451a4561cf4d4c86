/*
 * Seeds campaigns, tests, test cases, sessions and agent instances with plain SQL, runs the
 * CRunUtils preset methods, then reads back the stored case and test results for each instance.
 * The first test checks which case gets which preset result, and that only instances of the given
 * agents are touched apart from forced results. The second checks that every case and test is
 * reset to 0. The last two check that updateField refuses injected table or column text and
 * updates of user rows. insert and result wrap the SQL engine with positional parameters.
 */
package com.zenrano.xstudio_agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import acme.AppContext;
import acme.DataAccess;
import acme.ForcingTypes;
import acme.ServerConfig;

import com.zenrano.xapiserver.TestDatabaseApi;
import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xstudio_agent.run_common.category.CCategory;

/**
 * The results preset before a session runs (CRunUtils over DataAccess.executionStore()/queryStore()) on the
 * MariaDB database the CI starts (xstudio/xstudio on 127.0.0.1): readiness flags, forced results, asset rules
 * and the agents whose instances are preset, and the test results consolidated from them.
 */
class SessionPresetTest {

	@BeforeAll
	static void connect() {
		AppContext.setConnectionFactory(CConnectionFactory.getInstance("jdbc:mariadb://127.0.0.1:3306/xstudio", "xstudio", "xstudio", 2,
				false, null, 0, false, null, null, 0, 0));
		assertEquals(0, DataAccess.databaseManager().initialize());
		AppContext.setOptions(new ServerConfig(null));
	}

	static int insert(String sql, Object... values) {
		return DataAccess.getSqlEngine().insert((short) 2, sql, new Vector(Arrays.asList(values)));
	}

	/**
	 * Returns the first row as text, or null when no row matches, so a test can tell a missing row
	 * from any stored result.
	 */
	static String result(String sql, Object... values) {
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10, sql, new Vector(Arrays.asList(values)));
		return rows.isEmpty() ? null : rows.get(0).toString();
	}

	@Test
	void presetFollowsReadinessForcingAndAssetsOnTheAgentsGiven() {
		int campaign = insert("INSERT INTO table_campaign (campaign_name) VALUES ('preset')");
		int category = insert("INSERT INTO table_category (category_name, jar_name) VALUES ('random', 'random.jar')");
		int plain = insert("INSERT INTO table_test (folder_id, test_name, category_id) VALUES (0, 'plain', ?)", category);
		// needsAsset and noTestcase share asset_rule 2 and each get an asset below; only
		// needsAsset has a case.
		int needsAsset = insert("INSERT INTO table_test (folder_id, test_name, category_id, asset_rule) VALUES (0, 'needs asset', ?, 2)", category);
		int noTestcase = insert("INSERT INTO table_test (folder_id, test_name, category_id, asset_rule) VALUES (0, 'no testcase', ?, 2)", category);
		int ready = insert("INSERT INTO table_case (test_id, case_name) VALUES (?, 'ready')", plain);
		// testcase_dev_completed 0 marks this case as not ready; the other cases keep the column
		// default.
		int notReady = insert("INSERT INTO table_case (test_id, case_name, testcase_dev_completed) VALUES (?, 'not ready', 0)", plain);
		int forced = insert("INSERT INTO table_case (test_id, case_name) VALUES (?, 'forced')", plain);
		int blocked = insert("INSERT INTO table_case (test_id, case_name) VALUES (?, 'blocked')", needsAsset);
		insert("INSERT INTO table_test_camp (campaign_id, test_id) VALUES (?, ?), (?, ?), (?, ?)", campaign, plain, campaign, needsAsset, campaign, noTestcase);
		insert("INSERT INTO table_test_asset (test_id, asset_id) VALUES (?, 77), (?, 78)", needsAsset, noTestcase);
		int session = insert("INSERT INTO table_sess (session_name, campaign_id) VALUES ('preset', ?)", campaign);
		int mine = insert("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index) VALUES (?, 901, 0)", session);
		int other = insert("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index) VALUES (?, 902, 0)", session);
		HashMap forcedComments = new HashMap();
		// The forced case is given result 2 and a message that must be stored unchanged.
		forcedComments.put(forced, new CNameAndIdDescriptor("<message>kept</message>", 2));

		// Only agent 901 is passed, so instance mine is preset and instance other, of agent 902,
		// is not, except for forced results.
		CRunUtils.presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(session, new Vector(Arrays.asList(new CCategory(category, "random", "random.jar"))),
				new Vector(), new Vector(Arrays.asList(901)), ForcingTypes.AUTO, forcedComments, -1);

		String exec = "SELECT testcase_exec_result FROM table_exec WHERE campaign_session_id = ? AND case_id = ? AND instance_id = ?";
		// Expected codes in table_exec: 0 for the ready case, 4 for the not-ready and
		// asset-blocked cases, 2 for the forced one.
		assertEquals("0", result(exec, session, ready, mine));
		assertEquals("4", result(exec, session, notReady, mine));
		assertEquals("2", result(exec, session, forced, mine));
		assertEquals("<message>kept</message>", result("SELECT testcase_exec_message FROM table_exec WHERE case_id = ? AND instance_id = ?", forced, mine));
		assertEquals("4", result(exec, session, blocked, mine));
		assertEquals(null, result(exec, session, notReady, other), "only the instances of the agents given");
		String testExec = "SELECT test_exec_result FROM table_test_exec WHERE campaign_session_id = ? AND test_id = ? AND instance_id = ?";
		// The test row takes the forced 2 over the 0 and 4 of its other cases.
		assertEquals("2", result(testExec, session, plain, mine), "a failure wins");
		assertEquals("4", result(testExec, session, needsAsset, mine));
		// The forced result is written for instance other too, even though its agent was not
		// passed.
		assertEquals("2", result(exec, session, forced, other), "forced results on every instance");
		// For instance other, the consolidated result of needsAsset reads as -1.
		assertEquals("-1", DataAccess.queryStore().getConsolidatedTestResult("" + needsAsset, "" + session, "" + other));
	}

	@Test
	void testsResetAsNotExecutedOnEveryInstance() {
		int test = insert("INSERT INTO table_test (folder_id, test_name) VALUES (0, 'reset')");
		int first = insert("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, 'first', 1)", test);
		int second = insert("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, 'second', 2)", test);
		int session = insert("INSERT INTO table_sess (session_name) VALUES ('reset')");
		int[] instances = { insert("INSERT INTO table_instance (campaign_session_id, agent_id) VALUES (?, 903)", session),
				insert("INSERT INTO table_instance (campaign_session_id, agent_id) VALUES (?, 904)", session) };
		// An earlier failure on the first instance must be overwritten, not kept.
		insert("INSERT INTO table_exec (campaign_session_id, case_id, instance_id, testcase_exec_result) VALUES (?, ?, ?, 2)", session, first, instances[0]);

		// Every case of the given test on every instance of the session must end at 0, whether or
		// not a row existed before.
		CRunUtils.presetTestcasesAndTestsAsNotExecuted(session, new Vector(Arrays.asList(test)));

		for (int instance : instances) {
			for (int testcase : new int[] { first, second })
				assertEquals("0", result("SELECT testcase_exec_result FROM table_exec WHERE campaign_session_id = ? AND case_id = ? AND instance_id = ?", session, testcase, instance));
			assertEquals("0", result("SELECT test_exec_result FROM table_test_exec WHERE campaign_session_id = ? AND test_id = ? AND instance_id = ?", session, test, instance));
		}
	}

	@Test
	void agentsSetOnlyExistingColumnsOfExistingTables() {
		int session = insert("INSERT INTO table_sess (session_name) VALUES ('dates')");
		// A real column of table_sess is accepted and the call reports result 1.
		assertEquals("{\"result\":1}", TestDatabaseApi.updateField("" + session, "2026-01-01", "table_sess", "campaign_session_id", "campaign_session_stopDate"));
		// A column argument that carries extra SQL is refused with -1, as is a table argument
		// carrying a second statement below.
		assertEquals("{\"result\":-1}", TestDatabaseApi.updateField("" + session, "x", "table_sess", "campaign_session_id", "session_name = 'y', campaign_id"));
		assertEquals("{\"result\":-1}", TestDatabaseApi.updateField("" + session, "x", "table_sess; DROP TABLE table_sess", "campaign_session_id", "session_name"));
		// The name still reads as before and the table still exists, so neither refused call took
		// effect.
		assertEquals("dates", result("SELECT session_name FROM table_sess WHERE session_id = ?", session));
	}

	@Test
	void agentsSetFieldsOfSessionsAlone() {
		// The nanosecond suffix keeps the user name unique across runs.
		String name = "operator-" + System.nanoTime();
		int user = insert("INSERT INTO table_user (user_name) VALUES (?)", name);
		// Even a real column of table_user is refused, and the stored name stays the same.
		assertEquals("{\"result\":-1}", TestDatabaseApi.updateField("" + user, "renamed", "table_user", "user_id", "user_name"));
		assertEquals(name, result("SELECT user_name FROM table_user WHERE user_id = ?", user));
	}
}
