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

import acme.CipherImplementation;
import acme.DataAccess;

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
		Path conf = Files.createTempDirectory("conf");
		Files.writeString(conf.resolve("xstudio.conf"), "database.type=MariaDB\ndatabase.server=127.0.0.1:3306\ndatabase.name=xstudio\n"
				+ "database.template=jdbc:mariadb://database_server/database_name\ndatabase.classpath=org.mariadb.jdbc.Driver\n"
				+ "database.jarpath=" + driver.getFileName() + "\ndatabase.username=xstudio\ndatabase.password="
				+ new String(new CipherImplementation().encrypt("xstudio"), StandardCharsets.US_ASCII) + "\nai.selection=None\n");
		Files.writeString(conf.resolve("requirement.conf"), "requirement.selection=Integrated\n");
		Files.writeString(conf.resolve("bugtracking.conf"), "bugtracking.selection=Integrated\n");
		System.setProperty("zenrano.conf.dir", conf.toString());

		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(0);
		tomcat.getConnector();
		tomcat.addWebapp("", webapp.toString());
		tomcat.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();

		Vector user = new Vector();
		user.add("api-" + token);
		user.add(token);
		DataAccess.getSqlEngine().execute((short) 2, "INSERT INTO table_user (user_name, api_token) VALUES (?, ?)", user);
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
}
