package com.zenrano.xstudio_agent.gui.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import acme.AppContext;
import acme.AuthenticationHandler;
import acme.CipherImplementation;
import acme.DataAccess;
import acme.RestTestDatabase;

import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.gui.xml_rpc.CXmlRpcPoolTask;

/**
 * The agent against the server (002_com's web application in embedded Tomcat, on the MariaDB the CI
 * starts): it picks up a campaign session and runs it through the random launcher loaded from its
 * launchers/ folder, and the results reach the server; the XML-RPC sub-agent runs a test through its
 * calls. The licence check of the agent's start (CAgentMain) ends a start without licence: the test
 * begins behind it, with the agent signed in and registered as the start does.
 */
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.OrderAnnotation.class)
class AgentRunTest {

	static Tomcat tomcat;
	static final String token = UUID.randomUUID().toString();
	static final String configuration = "<configuration><section name=\"Timing\"><param name=\"max time between testcases (ms)\" value=\"10\"/>"
			+ "<param name=\"prerun and postrun take time to execute\" value=\"false\"/><param name=\"time to execute prerun (ms)\" value=\"0\"/>"
			+ "<param name=\"time to execute postrun (ms)\" value=\"0\"/></section></configuration>";

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// the launcher jar in the agent's launchers/ folder (working directory target/agent), as the package phase builds it
		Path classes = Paths.get(System.getProperty("zenrano.classes"));
		Files.createDirectories(Paths.get("launchers"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "com.zenrano.xlauncher.random.CLauncherImpl");
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(Paths.get("launchers/random.jar")), manifest); Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, jar);
			}
		}

		Path webapp = Files.createTempDirectory("webapp");
		Files.createDirectories(webapp.resolve("WEB-INF/lib"));
		Files.copy(Paths.get(System.getProperty("zenrano.webapp"), "WEB-INF/web.xml"), webapp.resolve("WEB-INF/web.xml"));
		Path driver = Paths.get(org.mariadb.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(driver, webapp.resolve("WEB-INF/lib/" + driver.getFileName()));
		int port = freePort();
		Path conf = Files.createTempDirectory("conf");
		Files.writeString(conf.resolve("xstudio.conf"), "database.type=MariaDB\ndatabase.server=127.0.0.1:3306\ndatabase.name=xstudio\n"
				+ "database.template=jdbc:mariadb://database_server/database_name\ndatabase.classpath=org.mariadb.jdbc.Driver\n"
				+ "database.jarpath=" + driver.getFileName() + "\ndatabase.username=xstudio\ndatabase.password="
				+ new String(new CipherImplementation().encrypt("xstudio"), StandardCharsets.US_ASCII) + "\nai.selection=None\n"
				+ "restapi.base_url=http://127.0.0.1:" + port + "/api\nrestapi.key=" + token + "\n");
		Files.writeString(conf.resolve("requirement.conf"), "requirement.selection=Integrated\n");
		Files.writeString(conf.resolve("bugtracking.conf"), "bugtracking.selection=Integrated\n");
		System.setProperty("zenrano.conf.dir", conf.toString());
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.addWebapp("", webapp.toString());
		tomcat.start();

		// the agent signs in and registers (CAgentMain's start, behind its licence check)
		sql("INSERT INTO table_user (user_name, user_email, api_token, user_password) VALUES (?, ?, ?, SHA2(?, 256))", "agent-" + token, "op@example.org", token, "secret");
		assertEquals(AuthenticationHandler.AUTH_SUCCESS, AuthenticationHandler.authenticate("agent-" + token, "secret"));
		AppContext.agentId = RestTestDatabase.createAgentId("agent-" + token, "Linux");
		CAgentGlobals.headless = true;
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	static int freePort() throws Exception {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	static int sql(String sql, Object... values) {
		return DataAccess.getSqlEngine().insert((short) 2, sql, new Vector(Arrays.asList(values)));
	}

	static Vector rows(String sql, Object... values) {
		return DataAccess.getSqlEngine().executeQuery((short) 10, sql, new Vector(Arrays.asList(values)));
	}

	@Test
	void pickedUpSessionRunsThroughTheLoadedLauncherAndItsResultsReachTheServer() throws Exception {
		runsASession("parallel");
	}

	@Test
	void serialEngineRunsItsSessionToo() throws Exception {
		runsASession("serial");
	}

	void runsASession(String engine) throws Exception {
		// a top-level test folder (its parent the root folder, by default)
		int folder = sql("INSERT INTO table_folder (folder_name) VALUES ('smoke')");
		int sut = sql("INSERT INTO table_sut (folder_id, sut_name, sut_version) VALUES (?, 'shop', '2.1')", folder);
		int category = sql("INSERT INTO table_category (category_name, jar_name) VALUES ('random', 'random.jar')");
		int conf = sql("INSERT INTO table_conf (category_id, conf_name, conf_content) VALUES (?, ?, ?)", category, "conf-" + token, configuration);
		int campaign = sql("INSERT INTO table_campaign (campaign_name) VALUES (?)", "campaign-" + token);
		int login = sql("INSERT INTO table_test (folder_id, test_name, category_id, canonical_path) VALUES (?, 'login', ?, 'smoke/login')", folder, category);
		int cart = sql("INSERT INTO table_test (folder_id, test_name, category_id) VALUES (?, 'cart', ?)", folder, category);
		// a second category of the session, its own launcher configuration
		int other = sql("INSERT INTO table_category (category_name, jar_name) VALUES ('random again', 'random.jar')");
		int otherConf = sql("INSERT INTO table_conf (category_id, conf_name, conf_content) VALUES (?, ?, ?)", other, "conf-" + token, configuration);
		int search = sql("INSERT INTO table_test (folder_id, test_name, category_id) VALUES (?, 'search', ?)", folder, other);
		int case3 = sql("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, 'by name', 1)", search);
		int case1 = sql("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, 'good password', 1)", login);
		int case2 = sql("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, 'bad password', 2)", login);
		sql("INSERT INTO table_test_camp (campaign_id, test_id, test_rank) VALUES (?, ?, 1), (?, ?, 2), (?, ?, 3)", campaign, login, campaign, cart, campaign, search);
		sql("INSERT INTO table_case_param (case_id, param_index, param_name, param_value) VALUES (?, 0, 'param1', 'alice')", case1);
		sql("INSERT INTO table_custom_value (node_kind, node_id, field_type, field_name, field_value) VALUES ('sut', ?, 'string', 'build', '2.1.7'), ('test', ?, 'boolean', 'smoke', 'true')", sut, login);
		sql("INSERT INTO table_test_attr (test_id, attribute_id, value_index, attribute_name, attribute_value) VALUES (?, 3, 0, 'browser', 'firefox'), (?, 3, 1, 'browser', 'chrome')", login, login);
		int operator = Integer.parseInt((String) rows("SELECT user_id FROM table_user WHERE user_name = ?", "agent-" + token).get(0));
		int session = sql("INSERT INTO table_sess (session_name, campaign_id, sut_id, operator_id, session_state) VALUES ('nightly', ?, ?, ?, 5)", campaign, sut, operator);
		int instance = sql("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index) VALUES (?, ?, 0)", session, AppContext.agentId);
		sql("INSERT INTO table_sess_agent (session_id, agent_id, category_id, conf_id, engine) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				session, AppContext.agentId, category, conf, engine, session, AppContext.agentId, other, otherConf, engine);

		sql("INSERT INTO table_sess_follower (campaign_session_id, user_id) VALUES (?, ?)", session, operator);
		int bug = sql("INSERT INTO table_def_int (folder_id, defect_name) VALUES (?, 'login rejected')", folder);
		sql("INSERT INTO table_def_link (defect_id, conn_index, node_kind, node_id) VALUES (?, 0, 'test', ?), (?, 0, 'session', ?)", bug, login, bug, session);
		if ("parallel".equals(engine)) {
			// what the launcher gets (the testcases' parameters, the tests' attributes and bugs) and who gets the session's e-mail, as the agent reads them
			Vector params = (Vector) com.zenrano.xcommon.utils.CConversionUtils.jsonToHashmapTestcaseParams(RestTestDatabase.getTestcaseParamsJson("" + session)).get(case1);
			assertEquals("param1=alice", ((com.zenrano.xcommon.type.CTestcaseParam) params.get(0)).getName() + "=" + ((com.zenrano.xcommon.type.CTestcaseParam) params.get(0)).getValue());
			Vector attributes = (Vector) com.zenrano.xcommon.utils.CConversionUtils.jsonToHashmapTestAttributes(RestTestDatabase.getTestAttributesJson("" + session)).get(login);
			assertEquals(1, attributes.size());
			assertEquals(Arrays.asList("firefox", "chrome"), ((com.zenrano.xcommon.type.CTestAttribute) attributes.get(0)).getValues());
			assertEquals(Arrays.asList("" + bug), acme.MentionParser.parseDefectsHashtable(0, RestTestDatabase.getTestDefectsInCurrentSession(0, "" + session)).get("" + login));
			assertTrue(acme.MentionParser.parseDefectsHashtable(0, RestTestDatabase.getTestDefectsInOtherSessions(0, "" + session)).isEmpty());
			assertEquals(Arrays.asList("op@example.org"), com.zenrano.xcommon.utils.CConversionUtils.jsonListToStringVector(RestTestDatabase.getSessionFollowerEmails("" + session), "user", "email"));
			int file = sql("INSERT INTO table_attach (node_kind, node_id, attachment_name, attachment_content) VALUES ('test', ?, 'users.csv', ?)", login, "alice;secret\n".getBytes());
			Vector files = (Vector) com.zenrano.xcommon.utils.CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(RestTestDatabase.getTestAttachments("" + session)).get(login);
			assertEquals("users.csv", ((com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor) files.get(0)).name);
			assertEquals("alice;secret\n", new String(RestTestDatabase.getAttachmentContent("" + file)));
		}

		// the file the random launcher attaches to its testcases' results (a Windows path: here a file of that name in the working folder)
		Files.writeString(Paths.get("C:\\test_repository\\data\\attachment_testcase_1.xml"), "<attachment/>");

		// the pool's pick-up: the request handed out to this agent, run through its engine until the session ends
		JSONObject request = new JSONObject(RestTestDatabase.getAgentSessionRequests(AppContext.agentId)).getJSONObject("list").getJSONObject("session");
		org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(60), () -> new CStandardPoolTask().runSession(request));

		// the cart test had no testcase: the launcher's default one was created on the server
		Vector cartCases = rows("SELECT case_id FROM table_case WHERE test_id = ?", cart);
		assertEquals(1, cartCases.size());
		List<String> results = Arrays.asList("0", "1", "2", "3", "4", "6");
		for (Object testcase : Arrays.asList("" + case1, "" + case2, cartCases.get(0), "" + case3)) {
			Vector result = rows("SELECT testcase_exec_result, testcase_exec_message FROM table_exec WHERE campaign_session_id = ? AND case_id = ? AND instance_id = ?", session, testcase, instance);
			assertEquals(1, result.size(), "testcase " + testcase);
			assertTrue(results.contains(((Vector) result.get(0)).get(0)), "result " + result);
			assertTrue(((String) ((Vector) result.get(0)).get(1)).startsWith("<message>"), "steps " + result);
		}
		for (int test : new int[] { login, cart, search }) {
			Vector testResult = rows("SELECT test_exec_result FROM table_test_exec WHERE campaign_session_id = ? AND test_id = ? AND instance_id = ?", session, test, instance);
			assertEquals(DataAccess.queryStore().getConsolidatedTestResult("" + test, "" + session, "" + instance), testResult.get(0), "test " + test);
		}
		// uploaded with the result of the first testcase that attached it (then the launcher deletes the file)
		Vector attachment = rows("SELECT a.attachment_name, a.attachment_content FROM table_attach a JOIN table_exec e ON e.testcase_exec_id = a.node_id"
				+ " WHERE a.node_kind = 'execution' AND e.campaign_session_id = ?", session);
		assertEquals(Arrays.asList("C:\\test_repository\\data\\attachment_testcase_1.xml", "<attachment/>"), attachment.get(0), "the testcase's attachment");
		// the category notifier marks the session ended (status, then stop date) once the pool saw it end
		for (int i = 0; i < 100 && rows("SELECT 1 FROM table_sess WHERE campaign_session_id = ? AND campaign_session_stopDate <> ''", session).isEmpty(); i++) Thread.sleep(100);
		Vector state = (Vector) rows("SELECT session_status, campaign_session_stopDate FROM table_sess WHERE campaign_session_id = ?", session).get(0);
		assertEquals("4", state.get(0));
		assertTrue(!((String) state.get(1)).isEmpty(), "stop date");
		assertEquals("4", RestTestDatabase.getAgentStatus("" + session, AppContext.agentId));
	}

	/** A session of one test with two testcases for the agent's instances (of that synchronization); its id, then its testcases and instances. */
	static int[] checkoutSession(String agentId, int synchronization, int instances) {
		int category = sql("INSERT INTO table_category (category_name, jar_name) VALUES ('random', 'random.jar')");
		int conf = sql("INSERT INTO table_conf (category_id, conf_name, conf_content) VALUES (?, ?, ?)", category, "checkout-" + token, configuration);
		int campaign = sql("INSERT INTO table_campaign (campaign_name) VALUES (?)", "checkout-" + token);
		int test = sql("INSERT INTO table_test (folder_id, test_name, category_id) VALUES (0, 'checkout', ?)", category);
		int[] ids = new int[3 + instances];
		ids[1] = sql("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, 'card', 1)", test);
		ids[2] = sql("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, 'voucher', 2)", test);
		sql("INSERT INTO table_test_camp (campaign_id, test_id) VALUES (?, ?)", campaign, test);
		ids[0] = sql("INSERT INTO table_sess (session_name, campaign_id, session_state) VALUES ('checkout', ?, 5)", campaign);
		for (int i = 0; i < instances; i++)
			ids[3 + i] = sql("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index, synchronization) VALUES (?, ?, ?, ?)", ids[0], agentId, i, synchronization);
		sql("INSERT INTO table_sess_agent (session_id, agent_id, category_id, conf_id) VALUES (?, ?, ?, ?)", ids[0], agentId, category, conf);
		return ids;
	}

	static void assertResultsOnEachInstance(int[] ids) {
		for (int i = 3; i < ids.length; i++)
			for (int testcase : new int[] { ids[1], ids[2] })
				assertEquals(1, rows("SELECT 1 FROM table_exec WHERE campaign_session_id = ? AND case_id = ? AND instance_id = ?", ids[0], testcase, ids[i]).size(),
						"testcase " + testcase + " on instance " + ids[i]);
	}

	@Test
	void twoInstancesSynchronizedByTestRunTheSessionInStep() throws Exception {
		int[] ids = checkoutSession(AppContext.agentId, 1, 2);
		JSONObject request = new JSONObject(RestTestDatabase.getAgentSessionRequests(AppContext.agentId)).getJSONObject("list").getJSONObject("session");
		org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(60), () -> new CStandardPoolTask().runSession(request));
		assertResultsOnEachInstance(ids);
		assertEquals(0, rows("SELECT 1 FROM table_synchro WHERE campaign_session_id = ? AND instance_id > 0", ids[0]).size(), "the instances' synchronization data is deleted at their end");
	}

	/** Last: the agent's pool, started by the start itself, keeps polling for the agent it registered. */
	@Test
	@org.junit.jupiter.api.Order(Integer.MAX_VALUE)
	void startBehindTheLicenceCheckRegistersTheAliasAndItsPoolRunsTheSessions() throws Exception {
		AppContext.agentAlias = "lab-" + token;
		CAgentGlobals.agentType = 1;
		CAgentGlobals.poolDelay = 1;
		// the step after the licence check: the trackers, then the application loaded on the event thread
		com.zenrano.xstudio_agent.gui.CAgentMain.checkRequirementSettings();
		for (int i = 0; i < 100 && !("lab-" + token).equals(AppContext.agentName); i++) Thread.sleep(100);
		assertEquals("" + RestTestDatabase.findAgentId("lab-" + token), AppContext.agentId);
		assertEquals("lab-" + token, AppContext.agentName);

		int[] ids = checkoutSession(AppContext.agentId, 0, 1);
		for (int i = 0; i < 300 && rows("SELECT 1 FROM table_sess WHERE campaign_session_id = ? AND campaign_session_stopDate <> ''", ids[0]).isEmpty(); i++) Thread.sleep(100);
		CAgentGlobals.poolDelay = 100000;
		assertResultsOnEachInstance(ids);
	}

	@Test
	void xmlRpcSubAgentRunsATestThroughItsCalls() throws Exception {
		int category = sql("INSERT INTO table_category (category_name, jar_name) VALUES ('random', 'random.jar')");
		sql("INSERT INTO table_conf (category_id, conf_name, conf_content) VALUES (?, ?, ?)", category, "remote-" + token, configuration);
		int missing = sql("INSERT INTO table_category (category_name, jar_name) VALUES ('missing', 'missing.jar')");
		sql("INSERT INTO table_conf (category_id, conf_name, conf_content) VALUES (?, ?, ?)", missing, "remote-" + token, configuration);
		CAgentGlobals.listeningPort = freePort();
		new CXmlRpcPoolTask().startPooling();

		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL("http://127.0.0.1:" + CAgentGlobals.listeningPort + "/"));
		config.setEnabledForExtensions(true);
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		String agent = "com.zenrano.xlauncher.proxy.IRemoteSubAgent.";
		assertEquals(1, client.execute(agent + "instanciateLauncher", new Object[] { "random.jar", "remote-" + token }));
		assertEquals(1, client.execute(agent + "initialize", new Object[] { 3, "shop", "2.1" }));
		assertEquals(1, client.execute(agent + "preRun", new Object[] { 7, "smoke/login", "login", new Object[0], "" }));
		int result = (Integer) client.execute(agent + "run", new Object[] { 7, "smoke/login", "login", 70, 1, "good password", new Object[0], "" });
		assertTrue(Arrays.asList(0, 1, 2, 3, 4).contains(result), "result " + result);
		org.w3c.dom.Node steps = (org.w3c.dom.Node) client.execute(agent + "getExecutionSteps", new Object[0]);
		assertTrue(steps.getChildNodes().getLength() > 0, "execution steps");
		assertEquals(1, client.execute(agent + "postRun", new Object[] { 7, "smoke/login", "login" }));
		assertEquals(1, client.execute(agent + "terminate", new Object[0]));
		assertEquals(1, client.execute(agent + "freeLauncher", new Object[0]));
		assertEquals(2, client.execute(agent + "instanciateLauncher", new Object[] { "missing.jar", "remote-" + token }));
	}

	@Test
	void keepAlivePingsTheSignedInServer() {
		assertEquals(1, RestTestDatabase.ping(AppContext.keepAliveUrl, "" + System.currentTimeMillis()));
	}
}
