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

	static Tomcat tomcat;
	static String base;
	static final String token = UUID.randomUUID().toString();
	static final HttpClient client = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();

	@BeforeAll
	static void start() throws Exception {
		Path webapp = Files.createTempDirectory("webapp");
		Files.createDirectories(webapp.resolve("WEB-INF/lib"));
		Files.copy(Paths.get("src/main/webapp/WEB-INF/web.xml"), webapp.resolve("WEB-INF/web.xml"));
		Path driver = Paths.get(org.mariadb.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(driver, webapp.resolve("WEB-INF/lib/" + driver.getFileName()));
		int port;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Path conf = Files.createTempDirectory("conf");
		Files.writeString(conf.resolve("xstudio.conf"), "database.type=MariaDB\ndatabase.server=127.0.0.1:3306\ndatabase.name=xstudio\n"
				+ "database.template=jdbc:mariadb://database_server/database_name\ndatabase.classpath=org.mariadb.jdbc.Driver\n"
				+ "database.jarpath=" + driver.getFileName() + "\ndatabase.username=xstudio\ndatabase.password="
				+ new String(new CipherImplementation().encrypt("xstudio"), StandardCharsets.US_ASCII) + "\nai.selection=None\n"
				+ "restapi.base_url=http://127.0.0.1:" + port + "/api\n");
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
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();

		Vector user = new Vector();
		user.add("api-" + token);
		user.add(token);
		user.add("secret");
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_user (user_name, api_token, user_password) VALUES (?, ?, SHA2(?, 256))", user);
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	static HttpResponse<String> call(String bearer, String path, String body) throws Exception {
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
		String form = "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"Login fails\"},{\"id\":3,\"value\":10},{\"id\":4,\"value\":40},{\"id\":5,\"value\":20}]}}";
		HttpResponse<String> created = call(null, "/api/createBug?p1=" + folderId, form);
		assertEquals(200, created.statusCode(), created.body());
		int bugId = new JSONObject(created.body()).getInt("bugId");
		JSONObject details = new JSONObject(call(null, "/api/getBugDetails?p1=&p2=" + bugId + "&p3=false", null).body());
		assertEquals("Login fails", details.getString("name"));
		assertEquals("40", details.getString("severity"));
		String tree = call(null, "/api/getBugsTree?p1=" + URLEncoder.encode("Login", StandardCharsets.UTF_8) + "&p2=false", null).body();
		assertTrue(tree.contains("\"id\":\"" + bugId + "\""), tree);
	}

	@Test
	void badTokenAndUnknownMethodGetTheirErrors() throws Exception {
		HttpClient fresh = HttpClient.newHttpClient();
		HttpResponse<String> refused = fresh.send(HttpRequest.newBuilder(URI.create(base + "/api/getBugsTree")).header("Authorization", "Bearer wrong")
				.GET().build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(401, refused.statusCode());
		assertEquals("failure", new JSONObject(refused.body()).getString("result"));
		assertEquals(404, call(token, "/api/noSuchMethod", null).statusCode());
		assertEquals(501, fresh.send(HttpRequest.newBuilder(URI.create(base + "/oidc/login")).GET().build(), HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	@Test
	void agentSignsInRegistersAndPicksUpItsSessionOnce() throws Exception {
		assertEquals(AuthenticationHandler.AUTH_FAILURE, AuthenticationHandler.authenticate("api-" + token, "wrong"));
		assertEquals(AuthenticationHandler.AUTH_SUCCESS, AuthenticationHandler.authenticate("api-" + token, "secret"));
		String name = "agent-" + token;
		assertEquals(-1, RestTestDatabase.findAgentId(name));
		String agentId = RestTestDatabase.createAgentId(name, "Linux");
		assertEquals(Integer.parseInt(agentId), RestTestDatabase.findAgentId(name));
		assertEquals(name, RestTestDatabase.getAgentName(agentId));
		assertEquals(2, RestTestDatabase.checkLicenseMode());

		int categoryId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_category (category_name, jar_name) VALUES (?, ?)", values("random", "random.jar"));
		String content = "<configuration><section name=\"Timing\"/></configuration>";
		int confId = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_conf (category_id, conf_name, conf_content) VALUES (?, ?, ?)",
				values(categoryId, "conf-" + token, content));
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_sess_agent (session_id, agent_id, category_id, conf_id, engine) VALUES (?, ?, ?, ?, ?)",
				values(7, agentId, categoryId, confId, "serial"));
		JSONObject session = new JSONObject(RestTestDatabase.getAgentSessionRequests(agentId)).getJSONObject("list").getJSONObject("session");
		assertEquals("7", session.get("id").toString());
		assertEquals("serial", session.getString("engine"));
		JSONObject category = session.getJSONObject("category");
		assertEquals("random.jar", category.getString("jarName"));
		assertEquals(content, category.getString("configurationContent"));
		assertTrue(!new JSONObject(RestTestDatabase.getAgentSessionRequests(agentId)).toString().contains("session"), "handed out once");
		assertEquals(content, DataAccess.getInstance().getConfigurationContent("random.jar", "conf-" + token));
	}

	private static Vector values(Object... values) {
		return new Vector(java.util.Arrays.asList(values));
	}
}
