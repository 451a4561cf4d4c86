/*
 * Runs the server's web application in embedded Tomcat against a real database and drives it over
 * HTTP, plus a few direct calls to DataAccess, RestTestDatabase and AuthenticationHandler. The
 * start method writes the settings files, starts Tomcat and creates one user with full rights.
 * Every test first signs in with that user's token. Later calls send no bearer and rely on the
 * session cookie that the shared HttpClient keeps. Names carry a random token, so rows from
 * earlier runs in the same database do not collide. Some tests also insert rows with SQL to set up
 * links the API reads back.
 */
package com.zenrano.xapiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.Vector;

import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import acme.AuthenticationHandler;
import acme.CipherImplementation;
import acme.DataAccess;
import acme.RestTestDatabase;

/**
 * The web application (src/main/webapp: web.xml, CServer, CMcpServlet) in embedded Tomcat, started
 * from its settings files against the MariaDB database the CI starts (xstudio/xstudio on 127.0.0.1).
 */
class ServerApiTest {

	/**
	 * Started once for all tests and stopped in stop().
	 */
	static Tomcat tomcat;
	static String base;
	/**
	 * Random per run: it is the API token of the test user and a suffix that keeps each run's
	 * names unique.
	 */
	static final String token = UUID.randomUUID().toString();
	/**
	 * Read back from the database after the user is inserted. Tests compare it with lockedBy
	 * values and pass it as an assignee.
	 */
	static String userId;
	/**
	 * The cookie manager keeps the session opened by /api/login, which is what lets call() be used
	 * with a null bearer afterwards.
	 */
	static final HttpClient client = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();

	@BeforeAll
	static void start() throws Exception {
		// The web application is assembled in a temporary folder: the project's web.xml plus the
		// MariaDB driver jar, found from the driver class's code source and copied into
		// WEB-INF/lib.
		Path webapp = Files.createTempDirectory("webapp");
		Files.createDirectories(webapp.resolve("WEB-INF/lib"));
		Files.copy(Paths.get("src/main/webapp/WEB-INF/web.xml"), webapp.resolve("WEB-INF/web.xml"));
		Path driver = Paths.get(org.mariadb.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(driver, webapp.resolve("WEB-INF/lib/" + driver.getFileName()));
		int port;
		// Binding port 0 on loopback lets the system pick a free port; the socket is closed at
		// once so Tomcat can take it. The port must be known before Tomcat starts because
		// restapi.base_url in the settings includes it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Path conf = Files.createTempDirectory("conf");
		// The database password is written encrypted with CipherImplementation, and
		// database.jarpath names the jar copied into WEB-INF/lib.
		Files.writeString(conf.resolve("xstudio.conf"), "database.type=MariaDB\ndatabase.server=127.0.0.1:3306\ndatabase.name=xstudio\n"
				+ "database.template=jdbc:mariadb://database_server/database_name\ndatabase.classpath=org.mariadb.jdbc.Driver\n"
				+ "database.jarpath=" + driver.getFileName() + "\ndatabase.username=xstudio\ndatabase.password="
				+ new String(new CipherImplementation().encrypt("xstudio"), StandardCharsets.US_ASCII) + "\nai.selection=None\nspecification.lifecycle=true\n"
				+ "restapi.base_url=http://127.0.0.1:" + port + "/api\n");
		Files.writeString(conf.resolve("requirement.conf"), "requirement.selection=Integrated\n");
		Files.writeString(conf.resolve("bugtracking.conf"), "bugtracking.selection=Integrated\n");
		// Points the application at the settings folder; it is set before tomcat.start() so the
		// web application can read it while starting.
		System.setProperty("zenrano.conf.dir", conf.toString());

		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(port);
		// getConnector() creates the default connector on the port set above; without it Tomcat
		// would not listen.
		tomcat.getConnector();
		tomcat.addWebapp("", webapp.toString());
		tomcat.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();

		Vector user = new Vector();
		user.add("api-" + token);
		user.add(token);
		user.add("secret");
		// The test user is stored with a SHA-256 password, its token and name, a team membership
		// and a right row with kind 0 and id 0, which the other tests rely on to pass the rights
		// checks.
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_user (user_name, api_token, user_password) VALUES (?, ?, SHA2(?, 256))", user);
		userId = DataAccess.getEngine().value("SELECT user_id FROM table_user WHERE api_token = ?", token);
		int teamId = DataAccess.getEngine().insertRow("INSERT INTO table_team (team_name) VALUES (?)", "team-" + token);
		DataAccess.getEngine().update("INSERT INTO table_team_user (team_id, user_id) VALUES (?, ?)", teamId, userId);
		DataAccess.getEngine().update("INSERT INTO table_user_right (user_id, right_kind, right_id) VALUES (?, 0, 0)", userId);
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	static HttpResponse<String> call(String bearer, String path, String body) throws Exception {
		// Every call is a POST; a null body is sent as an empty one. A null bearer sends no
		// Authorization header, so the request goes through on the session cookie alone.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body));
		if (bearer != null) request.header("Authorization", "Bearer " + bearer);
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void loginThenCreateAndReadABug() throws Exception {
		assertEquals(200, call(token, "/api/login", null).statusCode());
		Vector folder = new Vector();
		folder.add("api-" + token);
		int folderId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_folder (folder_name) VALUES (?)", folder);
		// The bug form is a list of items keyed by id. The value sent under id 4 (40) is what the
		// details later show as severity.
		String form = "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"Login fails\"},{\"id\":3,\"value\":10},{\"id\":4,\"value\":40},{\"id\":5,\"value\":20}]}}";
		HttpResponse<String> created = call(null, "/api/createBug?p1=" + folderId, form);
		assertEquals(200, created.statusCode(), created.body());
		int bugId = new JSONObject(created.body()).getInt("bugId");
		// p1 is left empty on purpose; the bug is read by the id in p2.
		JSONObject details = new JSONObject(call(null, "/api/getBugDetails?p1=&p2=" + bugId + "&p3=false", null).body());
		assertEquals("Login fails", details.getString("name"));
		assertEquals("40", details.getString("severity"));
		String tree = call(null, "/api/getBugsTree?p1=" + URLEncoder.encode("Login", StandardCharsets.UTF_8) + "&p2=false", null).body();
		assertTrue(tree.contains("\"id\":\"" + bugId + "\""), tree);
	}

	@Test
	void badTokenAndUnknownMethodGetTheirErrors() throws Exception {
		// A client without cookies, so the wrong bearer cannot be covered by an earlier session.
		HttpClient fresh = HttpClient.newHttpClient();
		HttpResponse<String> refused = fresh.send(HttpRequest.newBuilder(URI.create(base + "/api/getBugsTree")).header("Authorization", "Bearer wrong")
				.GET().build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(401, refused.statusCode());
		assertEquals("failure", new JSONObject(refused.body()).getString("result"));
		assertEquals(404, call(token, "/api/noSuchMethod", null).statusCode());
		// The test expects the OIDC sign-in path to answer 501 when it is called.
		assertEquals(501, fresh.send(HttpRequest.newBuilder(URI.create(base + "/oidc/login")).GET().build(), HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	@Test
	void agentSignsInRegistersAndPicksUpItsSessionOnce() throws Exception {
		assertEquals(AuthenticationHandler.AUTH_FAILURE, AuthenticationHandler.authenticate("api-" + token, "wrong"));
		assertEquals(AuthenticationHandler.AUTH_SUCCESS, AuthenticationHandler.authenticate("api-" + token, "secret"));
		String name = "agent-" + token;
		// Before creation the name is unknown and -1 comes back. createAgentId returns the id as a
		// string, hence the parseInt to compare.
		assertEquals(-1, RestTestDatabase.findAgentId(name));
		String agentId = RestTestDatabase.createAgentId(name, "Linux");
		assertEquals(Integer.parseInt(agentId), RestTestDatabase.findAgentId(name));
		assertEquals(name, RestTestDatabase.getAgentName(agentId));
		assertEquals(2, RestTestDatabase.checkLicenseMode());

		int categoryId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_category (category_name, jar_name) VALUES (?, ?)", values("random", "random.jar"));
		String content = "<configuration><section name=\"Timing\"/></configuration>";
		int confId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_conf (category_id, conf_name, conf_content) VALUES (?, ?, ?)",
				values(categoryId, "conf-" + token, content));
		// Session 7 is queued for this agent with one category, its configuration and the serial
		// engine, as CStandardPoolTask reads them.
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_sess_agent (session_id, agent_id, category_id, conf_id, engine) VALUES (?, ?, ?, ?, ?)",
				values(7, agentId, categoryId, confId, "serial"));
		// With one queued session, "session" comes back as a single object rather than an array,
		// and so does "category" below.
		JSONObject session = new JSONObject(RestTestDatabase.getAgentSessionRequests(agentId)).getJSONObject("list").getJSONObject("session");
		assertEquals("7", session.get("id").toString());
		assertEquals("serial", session.getString("engine"));
		JSONObject category = session.getJSONObject("category");
		assertEquals("random.jar", category.getString("jarName"));
		assertEquals(content, category.getString("configurationContent"));
		// A second request must not hand out the same session again.
		assertTrue(!new JSONObject(RestTestDatabase.getAgentSessionRequests(agentId)).toString().contains("session"), "handed out once");
		assertEquals(content, DataAccess.getInstance().getConfigurationContent("random.jar", "conf-" + token));
	}

	@Test
	void passwordsStoredAsSha256AreSaltedAtSignIn() throws Exception {
		String[] names = { "salted-" + token, "salted2-" + token };
		HttpClient fresh = HttpClient.newHttpClient();
		// Round 0 inserts two users who share a plain SHA-256 password and signs them in. Round 1
		// signs them in again, so a salted hash stored at the first sign-in must still be
		// accepted.
		for (int round = 0; round < 2; round++) {
			for (String name : names) {
				if (round == 0) DataAccess.getEngine().update("INSERT INTO table_user (user_name, user_password) VALUES (?, SHA2(?, 256))", name, "same");
				HttpRequest login = HttpRequest.newBuilder(URI.create(base + "/api/login")).header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString("p1=" + name + "&p2=same")).build();
				assertEquals("success", json(fresh.send(login, HttpResponse.BodyHandlers.ofString())).getString("result"));
			}
		}
		String first = DataAccess.getEngine().value("SELECT user_password FROM table_user WHERE user_name = ?", names[0]);
		// After sign-in the stored value no longer equals the unsalted hash, and the two users
		// with the same password end up with different values.
		assertTrue(!first.equalsIgnoreCase(DataAccess.getEngine().value("SELECT SHA2(?, 256)", "same")), first);
		assertTrue(!first.equals(DataAccess.getEngine().value("SELECT user_password FROM table_user WHERE user_name = ?", names[1])), "same password, other salt");
	}

	/**
	 * Fails the test on any status other than 200, showing the body, before parsing it.
	 */
	static JSONObject json(HttpResponse<String> response) {
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body());
	}

	/**
	 * Each test gets its own folder of the tree type it passes.
	 */
	static int folder(int treeType) {
		return DataAccess.getEngine().insertRow("INSERT INTO table_folder (folder_name, tree_type) VALUES (?, ?)", "folder-" + token, treeType);
	}

	@Test
	void documentsAreUploadedListedLockedRenamedAndRead() throws Exception {
		call(token, "/api/login", null);
		int folderId = folder(10);
		String boundary = "b" + token;
		// The multipart body is built by hand: one file part named "file" whose content "test
		// plan" is 9 bytes, the size checked below.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"plan.txt\"\r\nContent-Type: text/plain\r\n\r\ntest plan\r\n--" + boundary + "--\r\n";
		HttpResponse<String> uploaded = client.send(HttpRequest.newBuilder(URI.create(base + "/api/uploadDocumentToFolder?p1=plan-" + token + "&p2=" + folderId))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		int documentId = json(uploaded).getInt("id");
		assertTrue(call(null, "/api/getDocumentTree?p1=plan-" + token + "&p2=false", null).body().contains("\"id\":\"" + documentId + "\""));
		// Updating with a file is refused until the document is locked; a second lock is refused
		// too.
		assertEquals("failure", json(call(null, "/api/updateDocumentWithFile?p1=" + documentId + "&p2=plan-" + token, null)).getString("result"), "not locked");
		assertEquals("success", json(call(null, "/api/lockDocument?p1=" + documentId, null)).getString("result"));
		assertEquals("failure", json(call(null, "/api/lockDocument?p1=" + documentId, null)).getString("result"), "already locked");
		assertEquals("success", json(call(null, "/api/renameDocument?p1=" + documentId + "&p2=spec-" + token, null)).getString("result"));
		JSONObject document = json(call(null, "/api/getDocumentJson?p1=" + documentId, null)).getJSONObject("document");
		assertEquals("spec-" + token, document.getString("name"));
		assertEquals("9", document.get("size").toString());
		// The lock is held by the signed-in test user.
		assertEquals(userId, document.get("lockedBy").toString());
		assertEquals("0", call(null, "/api/getDocumentFreezeStatus?p1=" + documentId, null).body().trim());
	}

	@Test
	void dashboardListsMyBugsAndMessages() throws Exception {
		call(token, "/api/login", null);
		int folderId = folder(0);
		String form = "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"Crash on save\"},{\"id\":3,\"value\":10},{\"id\":4,\"value\":20},{\"id\":5,\"value\":20}]}}";
		// p2 assigns the bug to the test user, so it appears among the bugs that user must fix.
		int bugId = json(call(null, "/api/createBug?p1=" + folderId + "&p2=" + userId, form)).getInt("bugId");
		// The comment and its notification are written straight to the database so the dashboard
		// has one unread direct message to list.
		int entryId = DataAccess.getEngine().insertRow("INSERT INTO table_comment (type, id, author_id, comment_text) VALUES (0, 0, ?, ?)", userId, "hello");
		DataAccess.getEngine().update("INSERT INTO table_comment_notif (user_id, type, id, entry_id) VALUES (?, 0, 0, ?)", userId, entryId);

		JSONObject dashboard = json(call(null, "/api/getDashboard", null));
		String toFix = null, messages = null;
		for (Object item : dashboard.getJSONArray("dashboards")) {
			JSONObject board = (JSONObject) item;
			// A board that is missing leaves its variable null, and the assertion below then
			// fails.
			if (board.getString("type").equals("Bugs I must fix")) toFix = board.get("content").toString();
			if (board.getString("type").startsWith("Direct messages")) messages = board.get("content").toString();
		}
		assertTrue(toFix.contains("\"id\":\"" + bugId + "\""), toFix);
		assertTrue(messages.contains("\"text\":\"hello\""), messages);
		assertEquals(1, json(call(null, "/api/getDirectMessageCount", null)).getInt("numberOfDirectMessagesNotReadYet"));
		// The flag starts false for the test user and must read true once marked.
		assertEquals(false, json(call(null, "/api/isNewFeaturesNotified", null)).getBoolean("notified"));
		assertEquals("success", json(call(null, "/api/markNewFeaturesNotified", null)).getString("result"));
		assertEquals(true, json(call(null, "/api/isNewFeaturesNotified", null)).getBoolean("notified"));
		assertTrue(json(call(null, "/api/getReleaseNotes", null)).getJSONObject("objects").getJSONArray("object").length() > 0, "release notes parse");
	}

	@Test
	void channelsAndPagesAreCreatedListedAndDeleted() throws Exception {
		call(token, "/api/login", null);
		String name = "channel-" + token;
		// The description is sent as content under item 1; getChannelData returns it under item 2.
		int channelId = json(call(null, "/api/createChannel", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + name + "\"},{\"id\":1,\"content\":\"news\"},{\"id\":2,\"value\":true}]}}")).getInt("id");
		String page = "{\"form\":{\"formItem\":[{\"id\":0,\"value\":1},{\"id\":1,\"value\":\"home\"},{\"id\":2,\"value\":\"first page\"},{\"id\":3,\"value\":1}]}}";
		assertEquals("success", json(call(null, "/api/createPage?p1=" + channelId, page)).getString("result"));
		// Creating a second page with the same index in the same channel is refused.
		assertEquals("failure", json(call(null, "/api/createPage?p1=" + channelId, page)).getString("result"), "index 1 is taken");
		JSONObject channel = null;
		for (Object item : json(call(null, "/api/getChannelTree", null)).getJSONArray("channels")) {
			if (((JSONObject) item).getString("name").equals(name)) channel = (JSONObject) item;
		}
		assertEquals("home", channel.getJSONArray("pages").getJSONObject(0).getString("name"));
		JSONObject data = json(call(null, "/api/getChannelData?p1=" + channelId, null));
		assertEquals("news", ApiResponseHelper.getFormItemContent(data.toString(), 2));
		assertEquals("success", json(call(null, "/api/deleteChannels?p1=" + channelId, null)).getString("result"));
		assertTrue(!call(null, "/api/getChannelTree", null).body().contains(name));
	}

	@Test
	void bugAndRequirementReportsListTheirLinks() throws Exception {
		call(token, "/api/login", null);
		int folderId = folder(0);
		int bugId = json(call(null, "/api/createBug?p1=" + folderId, "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"Wrong total\"}]}}")).getInt("bugId");
		int requirementId = json(call(null, "/api/createRequirement?p1=" + folderId, "{\"form\":{\"formItem\":[{\"id\":2,\"value\":\"Totals add up\"}]}}"))
				.getInt("requirementId");
		// The bug is linked to the requirement and to a session of a new campaign. The report must
		// then list each of them as a single row object.
		DataAccess.getEngine().update("INSERT INTO table_def_link (defect_id, conn_index, node_kind, node_id) VALUES (?, 0, 'requirement', ?)", bugId, requirementId);
		int campaignId = DataAccess.getEngine().insertRow("INSERT INTO table_campaign (campaign_name) VALUES (?)", "release-" + token);
		int sessionId = DataAccess.getEngine().insertRow("INSERT INTO table_sess (session_name, campaign_id) VALUES (?, ?)", "nightly", campaignId);
		DataAccess.getEngine().update("INSERT INTO table_def_link (defect_id, conn_index, node_kind, node_id) VALUES (?, 0, 'session', ?)", bugId, sessionId);
		String bugReport = call(null, "/api/getBugJson?p1=here&p2=" + bugId, null).body();
		JSONObject data = new JSONObject(bugReport).getJSONObject("data");
		assertEquals("Totals add up", data.getJSONObject("requirements").getJSONObject("row").getString("name"));
		assertEquals("nightly", data.getJSONObject("sessions").getJSONObject("row").getString("name"));
		assertEquals("release-" + token, data.getJSONObject("campaigns").getJSONObject("row").getString("name"));
		// Both report endpoints must return the same body for the same bug.
		assertEquals(bugReport, call(null, "/api/bugReportJson?p1=here&p2=" + bugId, null).body());
		JSONObject requirementReport = json(call(null, "/api/getRequirementJson?p1=here&p2=" + requirementId, null)).getJSONObject("data");
		assertEquals(String.valueOf(bugId), requirementReport.getJSONObject("defects").getJSONObject("row").get("id").toString());
		assertEquals("bad-request", json(call(null, "/api/getBugJson?p1=here&p2=x", null)).getString("result"));
	}

	/**
	 * Linear search by item id; returns null when no item has that id.
	 */
	static JSONObject item(JSONObject form, int id) {
		for (Object item : form.getJSONObject("form").getJSONArray("formItem")) {
			if (((JSONObject) item).getInt("id") == id) return (JSONObject) item;
		}
		return null;
	}

	@Test
	void specificationsAreCreatedListedReadUpdatedAndRemoved() throws Exception {
		call(token, "/api/login", null);
		int folderId = folder(5);
		String name = "spec-" + token;
		// The name is sent under item 1 and the description under item 2. The read form shows them
		// under items 2 and 3, which is why item() is called with other ids below.
		String form = "{\"form\":{\"formItem\":[{\"id\":0,\"value\":false},{\"id\":1,\"value\":\"" + name + "\"},{\"id\":2,\"content\":\"The total is shown\"},"
				+ "{\"id\":4,\"value\":0},{\"id\":5,\"value\":1}]}}";
		int specificationId = json(call(null, "/api/createSpecification?p1=" + folderId, form)).getInt("id");
		assertTrue(call(null, "/api/getSpecificationTree?p1=" + name + "&p2=false", null).body().contains("\"id\":\"" + specificationId + "\""));

		JSONObject read = json(call(null, "/api/getSpecificationById?p1=" + specificationId + "&p2=false", null));
		assertEquals(name, item(read, 2).getString("value"));
		assertEquals("The total is shown", item(read, 3).getString("content"));
		item(read, 3).put("content", "The total is shown in bold");
		assertEquals("success", json(call(null, "/api/updateSpecification", read.toString())).getString("result"));
		JSONObject updated = json(call(null, "/api/getSpecificationById?p1=" + specificationId + "&p2=false", null));
		// Changing the description alone makes a new version, so item 7 reads 2. The rename that
		// follows makes a third, giving three versions, while revision 1 keeps the first text.
		assertEquals("The total is shown in bold", item(updated, 3).getString("content"), "a new description alone is a new version");
		assertEquals("2", item(updated, 7).get("value").toString());
		item(updated, 2).put("value", name + "-v2");
		assertEquals("success", json(call(null, "/api/updateSpecification", updated.toString())).getString("result"));
		assertEquals(name + "-v2", item(json(call(null, "/api/getSpecificationById?p1=" + specificationId + "&p2=false", null)), 2).getString("value"));
		assertEquals("The total is shown", item(json(call(null, "/api/getSpecificationRevision?p1=" + specificationId + "&p2=1", null)), 3).getString("content"));
		assertEquals(3, json(call(null, "/api/getSpecificationVersions?p1=" + specificationId, null)).getJSONObject("versions").getJSONArray("version").length());

		assertEquals("bad-request", json(call(null, "/api/getSpecificationById?p1=x&p2=false", null)).getString("result"));
		assertEquals("success", json(call(null, "/api/removeSpecifications?p1=" + specificationId, null)).getString("result"));
		// After removal the specification can still be read, with item 8 equal to the default
		// folder id.
		assertEquals(String.valueOf(acme.AppContext.defaultFolderId), item(json(call(null, "/api/getSpecificationById?p1=" + specificationId + "&p2=false", null)), 8).get("value").toString());
	}

	@Test
	void specificationLinksToRequirementsAndTestsAreUpdated() throws Exception {
		call(token, "/api/login", null);
		int folderId = folder(5);
		int specificationId = json(call(null, "/api/createSpecification?p1=" + folderId, "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"linked\"}]}}")).getInt("id");
		int requirementId = json(call(null, "/api/createRequirement?p1=" + folderId, "{\"form\":{\"formItem\":[{\"id\":2,\"value\":\"covered\"}]}}")).getInt("requirementId");
		int testId = DataAccess.getEngine().insertRow("INSERT INTO table_test (folder_id, test_name) VALUES (?, ?)", folderId, "checks it");
		// p1=0 with a list of ids links the specification to requirements. The linked
		// requirement's connector_status becomes 1, and an empty list unlinks it back to 0.
		assertEquals("success", json(call(null, "/api/updateSpecificationLinks?p1=0&p2=" + specificationId + "&ids=" + requirementId, null)).getString("result"));
		assertTrue(call(null, "/api/getSpecificationRequirements?p1=" + specificationId, null).body().contains("\"id\":\"" + requirementId + "\""));
		assertEquals("1", DataAccess.getEngine().value("SELECT connector_status FROM table_req_int WHERE requirement_id = ?", requirementId));
		JSONObject coverage = json(call(null, "/api/setCoverageFromTests?p1=" + specificationId + "&ids=" + testId, null));
		// One test covers the specification, so coverage is expected to be 100 with one test.
		assertEquals(100, coverage.getInt("coverage"));
		assertEquals(1, coverage.getInt("nbT"));
		assertEquals("success", json(call(null, "/api/updateSpecificationLinks?p1=0&p2=" + specificationId + "&ids=", null)).getString("result"));
		assertEquals("0", DataAccess.getEngine().value("SELECT connector_status FROM table_req_int WHERE requirement_id = ?", requirementId), "unlinked");
	}

	@Test
	void specificationsAreGeneratedFromRequirementsInALongTask() throws Exception {
		call(token, "/api/login", null);
		int sourceId = folder(4), destinationId = folder(5);
		int requirementId = json(call(null, "/api/createRequirement?p1=" + sourceId, "{\"form\":{\"formItem\":[{\"id\":2,\"value\":\"Export to PDF\"},{\"id\":3,\"value\":\"as A4\"}]}}"))
				.getInt("requirementId");
		// The generation runs as a long task. The X-Request-ID header and the p1 to p8 parameters
		// are sent as the endpoint expects, and the task id is read from the response.
		HttpResponse<String> started = client.send(HttpRequest.newBuilder(URI.create(base + "/api/startGenerateSpecifications?p1=5&p2=3&p3=" + sourceId + "&p4=" + destinationId
				+ "&p5=&p6=&p7=true&p8=true&destFolderId=" + destinationId)).header("X-Request-ID", "generate-" + token).POST(HttpRequest.BodyPublishers.noBody()).build(),
				HttpResponse.BodyHandlers.ofString());
		String taskId = ApiResponseHelper.getLongTaskId(json(started).toString());
		LongTask task = (LongTask) acme.AppContext.longTasks.get(taskId);
		// Polls at most 100 times 50 ms, about 5 s. The result check below then fails if the task
		// is still running.
		for (int i = 0; i < 100 && !task.isDone(); i++) Thread.sleep(50);
		JSONObject done = new JSONObject(task.toJson());
		assertEquals("Success", done.getString("result"), done.toString());
		JSONObject output = new JSONObject(done.getString("output"));
		// The task output lists the ids of the created specifications; the first one must carry
		// the requirement's name and link back to it.
		int specificationId = output.getJSONArray("content").getInt(0);
		assertEquals("Export to PDF", item(json(call(null, "/api/getSpecificationById?p1=" + specificationId + "&p2=false", null)), 2).getString("value"));
		assertTrue(call(null, "/api/getSpecificationRequirements?p1=" + specificationId, null).body().contains("\"id\":\"" + requirementId + "\""));
	}

	@Test
	void specificationGenerationCreatesNothingWhenAutoCreateIsOff() throws Exception {
		call(token, "/api/login", null);
		int sourceId = folder(4), destinationId = folder(5);
		call(null, "/api/createRequirement?p1=" + sourceId, "{\"form\":{\"formItem\":[{\"id\":2,\"value\":\"Import from CSV\"}]}}");
		// The same request with p5=false must finish with success and create no specification.
		HttpResponse<String> started = client.send(HttpRequest.newBuilder(URI.create(base + "/api/startGenerateSpecifications?p1=5&p2=3&p3=" + sourceId + "&p4=" + destinationId
				+ "&p5=false&p6=&p7=true&p8=true&destFolderId=" + destinationId)).header("X-Request-ID", "no-create-" + token).POST(HttpRequest.BodyPublishers.noBody()).build(),
				HttpResponse.BodyHandlers.ofString());
		LongTask task = (LongTask) acme.AppContext.longTasks.get(ApiResponseHelper.getLongTaskId(json(started).toString()));
		for (int i = 0; i < 100 && !task.isDone(); i++) Thread.sleep(50);
		JSONObject done = new JSONObject(task.toJson());
		assertEquals("Success", done.getString("result"), done.toString());
		assertEquals(0, new JSONObject(done.getString("output")).getJSONArray("content").length());
	}

	@Test
	void rightsAndLicenceBoundEndpointsRefuse() throws Exception {
		String plain = UUID.randomUUID().toString();
		// A user with a token but no right row. The request goes out on a separate client so the
		// test user's session cookie is not used.
		DataAccess.getEngine().update("INSERT INTO table_user (user_name, api_token) VALUES (?, ?)", "plain-" + plain, plain);
		HttpClient other = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
		HttpResponse<String> refused = other.send(HttpRequest.newBuilder(URI.create(base + "/api/createSpecification?p1=" + folder(5))).header("Authorization", "Bearer " + plain)
				.POST(HttpRequest.BodyPublishers.ofString("{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"x\"}]}}")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("forbidden", json(refused).getString("result"));
		HttpRequest login = HttpRequest.newBuilder(URI.create(base + "/api/login")).header("Authorization", "Bearer " + token).POST(HttpRequest.BodyPublishers.noBody()).build();
		// Signing in as the test user on the client holding the other user's session must hand out
		// a new session id.
		assertTrue(other.send(login, HttpResponse.BodyHandlers.ofString()).headers().firstValue("Set-Cookie").isPresent(), "another user's session gets a new id at sign-in");
		call(token, "/api/login", null);
		// The OCR attachment operation is expected to be refused for licence reasons, with
		// "license" in the message.
		JSONObject licence = json(call(null, "/api/applyAttachmentOperation?p1=1&p2=ocr&p3=", null));
		assertEquals("forbidden", licence.getString("result"));
		assertTrue(licence.getString("message").contains("license"), licence.toString());
	}

	@Test
	void taskIsReadInBothDialects() throws Exception {
		call(token, "/api/login", null);
		int taskId = DataAccess.getEngine().insertRow("INSERT INTO table_task (task_name, assigned_to, progress) VALUES (?, ?, 40)", "review-" + token, userId);
		JSONObject task = json(call(null, "/api/getTaskJson?p1=" + taskId, null)).getJSONObject("data").getJSONObject("task");
		assertEquals("review-" + token, task.getString("name"));
		assertEquals("api-" + token, task.getString("assignedToName"));
		assertEquals("40", task.get("progress").toString());
		// Both task endpoints must answer the same body, and a non-numeric id gives bad-request.
		assertEquals(call(null, "/api/getTaskJson?p1=" + taskId, null).body(), call(null, "/api/taskReportJson?p1=" + taskId, null).body());
		assertEquals("bad-request", json(call(null, "/api/getTaskJson?p1=abc", null)).getString("result"));
	}

	/**
	 * Wraps the arguments in a Vector, the parameter form the SQL engine's insert and execute
	 * calls take.
	 */
	private static Vector values(Object... values) {
		return new Vector(java.util.Arrays.asList(values));
	}
}
