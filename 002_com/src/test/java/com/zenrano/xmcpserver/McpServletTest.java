/*
 * Runs the MCP servlet inside an embedded Tomcat on a free local port and drives it over HTTP with
 * JSON-RPC 2.0 requests. Setup seeds a user holding a random API token and a folder, and installs
 * server settings that include a password, so the tests can check authentication, the tool list,
 * the bug and requirement tools, and that settings are read back without secrets. The static
 * fields carry the URL, token and folder id from setup to every test. post, result and call build
 * on each other, each adding one more check and unwrapping one more level of the reply.
 */
package com.zenrano.xmcpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.UUID;
import java.util.Vector;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;

/** The MCP servlet in embedded Tomcat over the MariaDB database the CI starts (xstudio/xstudio on 127.0.0.1). */
class McpServletTest {

	static Tomcat tomcat;
	static String url;
	/**
	 * A fresh token per run keeps the seeded user and folder names unique when the same database
	 * is reused.
	 */
	static String token = UUID.randomUUID().toString();
	static int folderId;
	static final HttpClient client = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		// The connection factory must be set before the data layer is used, and the test requires
		// initialize to return 0.
		AppContext.setConnectionFactory(CConnectionFactory.getInstance("jdbc:mariadb://127.0.0.1:3306/xstudio", "xstudio", "xstudio", 2,
				false, null, 0, false, null, null, 0, 0));
		assertEquals(0, DataAccess.databaseManager().initialize());
		Vector params = new Vector();
		params.add("mcp-" + token);
		params.add(token);
		// Seeds the account whose api_token the valid requests send as their Bearer value.
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_user (user_name, api_token) VALUES (?, ?)", params);
		Vector folder = new Vector();
		folder.add("mcp-" + token);
		// insert returns the generated key, kept as the parent folder for the bugs and
		// requirements created by the tools.
		folderId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_folder (folder_name) VALUES (?)", folder);
		CSortedProperties settings = new CSortedProperties();
		settings.setProperty("database.type", "MariaDB");
		// A password is set only so the resources/read test can check that it is left out of the
		// reply.
		settings.setProperty("database.password", "secret-value");
		AppContext.setServerProperties(new CApplicationConfProperties(settings));

		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("mcp").toString());
		tomcat.setHostname("127.0.0.1");
		// Port 0 lets the connector pick a free port; getConnector creates it before start, and
		// the real port is read afterwards to build the URL.
		tomcat.setPort(0);
		tomcat.getConnector();
		// The empty context path mounts the context at the root, so the servlet answers at /mcp.
		Context context = tomcat.addContext("", new File(".").getAbsolutePath());
		Tomcat.addServlet(context, "mcp", new CMcpServlet());
		context.addServletMappingDecoded("/mcp", "mcp");
		tomcat.start();
		url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/mcp";
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Wraps method and params in a JSON-RPC 2.0 envelope with id 1; a null bearer sends no
	 * Authorization header, which covers the missing-token case.
	 */
	static HttpResponse<String> post(String bearer, String method, JSONObject params) throws Exception {
		JSONObject body = new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params);
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		if (bearer != null) request.header("Authorization", "Bearer " + bearer);
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Posts with the valid token, fails the test with the body as the message unless the status is
	 * 200, and returns the result member.
	 */
	static JSONObject result(String method, JSONObject params) throws Exception {
		HttpResponse<String> response = post(token, method, params);
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body()).getJSONObject("result");
	}

	/**
	 * A tool reply carries its JSON payload as text in the first content item, so call checks that
	 * isError is absent or false and then parses that text.
	 */
	static JSONObject call(String tool, JSONObject arguments) throws Exception {
		JSONObject result = result("tools/call", new JSONObject().put("name", tool).put("arguments", arguments));
		assertFalse(result.optBoolean("isError", false), result.toString());
		return new JSONObject(result.getJSONArray("content").getJSONObject(0).getString("text"));
	}

	@Test
	void aBadOrMissingTokenIsRefused() throws Exception {
		HttpResponse<String> response = post("not-a-token", "initialize", new JSONObject());
		assertEquals(401, response.statusCode());
		assertEquals("Invalid Bearer token", new JSONObject(response.body()).getString("error"));
		// A request with no header at all is refused with 401 as well.
		assertEquals(401, post(null, "initialize", new JSONObject()).statusCode());
	}

	@Test
	void initializeAndListTools() throws Exception {
		assertEquals("2025-06-18", result("initialize", new JSONObject()).getString("protocolVersion"));
		JSONArray tools = result("tools/list", new JSONObject()).getJSONArray("tools");
		// The count pins the tool list, so adding or removing a tool means updating it; -32601 is
		// the JSON-RPC method-not-found code.
		assertEquals(26, tools.length());
		assertEquals(-32601, new JSONObject(post(token, "no/such", new JSONObject()).body()).getJSONObject("error").getInt("code"));
	}

	@Test
	void bugToolCreatesAndReadsABug() throws Exception {
		// Ids are sent as strings and severity as a number; the details return severity as the
		// string 30 and reproducibility capitalised.
		JSONObject created = call("zenrano_create_bug", new JSONObject().put("parentFolderId", "" + folderId).put("name", "Crash on save")
				.put("description", "the editor closes").put("severity", 30).put("reproducibility", "random"));
		int bugId = created.getInt("bugId");
		JSONObject details = call("zenrano_get_bug_details", new JSONObject().put("bugId", "" + bugId));
		assertEquals("Crash on save", details.getString("name"));
		assertEquals("30", details.getString("severity"));
		assertEquals("Random", details.getString("reproducibility"));
		// A folder id of -5 must come back as a tool error flagged by isError, not an HTTP error,
		// so result is used here instead of call.
		JSONObject unknownFolder = result("tools/call", new JSONObject().put("name", "zenrano_create_bug")
				.put("arguments", new JSONObject().put("parentFolderId", "-5").put("name", "x")));
		assertTrue(unknownFolder.getBoolean("isError"));
	}

	@Test
	void requirementToolCreatesLinksAndReads() throws Exception {
		int requirementId = call("zenrano_create_requirement", new JSONObject().put("parentFolderId", "" + folderId)
				.put("name", "Saving keeps the file").put("priority", 30)).getInt("requirementId");
		Vector test = new Vector();
		test.add(folderId);
		test.add("save test " + token);
		// The test row is inserted straight into the database under the same folder and then
		// linked by its generated id.
		int testId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_test (folder_id, test_name) VALUES (?, ?)", test);
		call("zenrano_link_requirement_to_tests", new JSONObject().put("requirementId", "" + requirementId).put("testIds", "" + testId));
		JSONObject details = call("zenrano_get_requirement_details", new JSONObject().put("requirementId", "" + requirementId));
		assertEquals("Saving keeps the file", details.getString("name"));
		// A requirement created without a language reports en.
		assertEquals("en", details.getString("descriptionLanguage"));
		HttpResponse<String> linked = post(token, "tools/call", new JSONObject().put("name", "zenrano_get_requirement_linked_tests")
				.put("arguments", new JSONObject().put("requirementIds", "" + requirementId)));
		// This tool's text is a JSON array rather than an object, so call cannot parse it and the
		// reply is unwrapped by hand.
		JSONArray tests = new JSONArray(new JSONObject(linked.body()).getJSONObject("result").getJSONArray("content").getJSONObject(0).getString("text"));
		assertEquals(1, tests.length());
		assertEquals("" + testId, tests.getJSONObject(0).getString("id"));
	}

	@Test
	void readsTheSettingsWithoutSecrets() throws Exception {
		JSONObject contents = result("resources/read", new JSONObject().put("uri", "zenrano://config/xstudio.conf"))
				.getJSONArray("contents").getJSONObject(0);
		JSONObject settings = new JSONObject(contents.getString("text"));
		assertEquals("MariaDB", settings.getString("database.type"));
		// The password key must be missing from the settings text while other keys such as the
		// database type are kept.
		assertFalse(settings.has("database.password"));
	}
}
