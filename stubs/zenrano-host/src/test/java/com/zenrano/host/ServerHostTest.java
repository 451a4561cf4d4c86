package com.zenrano.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import acme.DataAccess;

/** The host's start with the README's settings (conf/, target/webapp) on the MariaDB the CI starts: the server's log read over MCP. */
class ServerHostTest {

	@Test
	void theServerLogIsReadOverMcp() throws Exception {
		System.setProperty("zenrano.conf.dir", "conf");
		Tomcat tomcat = ServerHost.start(0, new File("target/webapp"));
		try {
			int port = tomcat.getConnector().getLocalPort();
			String token = UUID.randomUUID().toString();
			DataAccess.getEngine().update("INSERT INTO table_user (user_name, api_token) VALUES (?, ?)", "host-" + token, token);
			JSONObject read = new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", "resources/read")
					.put("params", new JSONObject().put("uri", "zenrano://logs/catalina.out"));
			HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/mcp"))
					.header("Authorization", "Bearer " + token).POST(HttpRequest.BodyPublishers.ofString(read.toString())).build(), HttpResponse.BodyHandlers.ofString());
			String log = new JSONObject(response.body()).getJSONObject("result").getJSONArray("contents").getJSONObject(0).getString("text");
			assertTrue(log.contains("test-management server on http://localhost:" + port + "/"), response.body());
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
