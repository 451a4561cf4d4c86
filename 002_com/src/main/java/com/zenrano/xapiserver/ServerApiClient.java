package com.zenrano.xapiserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import acme.AppContext;

/**
 * The server's own answers that are not a table read: the tail of its log, its settings files, and
 * the id-list arithmetic of the link updates. Answers are JSON objects with "result" "success" or
 * "failure" (and "message").
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ServerApiClient {

	static final int DEFAULT_LOG_LINES = 500;
	static final int MAX_LOG_LINES = 5000;

	/** The last lines of ${catalina.base}/logs/catalina.out (or the newest catalina.*.log). */
	public static String readLogTail(String maxLines) {
		int lines = DEFAULT_LOG_LINES;
		try {
			if (maxLines != null) lines = Math.max(1, Math.min(MAX_LOG_LINES, Integer.parseInt(maxLines.trim())));
		} catch (NumberFormatException e) {
			return failure("maxLines is not a number: " + maxLines);
		}
		File log = findLog();
		if (log == null) return failure("No server log found");
		Deque<String> tail = new ArrayDeque<>();
		try (BufferedReader reader = Files.newBufferedReader(log.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				tail.addLast(line);
				if (tail.size() > lines) tail.removeFirst();
			}
		} catch (IOException e) {
			return failure("Could not read " + log.getName() + ": " + e.getMessage());
		}
		return new JSONObject().put("result", "success").put("content", String.join("\n", tail)).toString();
	}

	private static File findLog() {
		File logs = new File(System.getProperty("catalina.base", "."), "logs");
		File out = new File(logs, "catalina.out");
		if (out.isFile()) return out;
		File newest = null;
		File[] files = logs.listFiles((dir, name) -> name.startsWith("catalina.") && name.endsWith(".log"));
		if (files != null) {
			for (File file : files) {
				if (newest == null || file.lastModified() > newest.lastModified()) newest = file;
			}
		}
		return newest;
	}

	/** The three settings files, keys containing "key", "secret" or "password" left out. */
	public static String getSettings(HttpSession session) {
		JSONObject settings = new JSONObject();
		settings.put("application", section(AppContext.serverProperties == null ? null : AppContext.serverProperties.getProperties()));
		settings.put("bugtracking", section(AppContext.bugTrackingProperties == null ? null : AppContext.bugTrackingProperties.getProperties()));
		settings.put("requirement", section(AppContext.requirementProperties == null ? null : AppContext.requirementProperties.getProperties()));
		return new JSONObject().put("result", "success").put("settings", settings).toString();
	}

	private static JSONObject section(Properties properties) {
		JSONObject section = new JSONObject();
		if (properties == null) return section;
		for (String key : properties.stringPropertyNames()) {
			String lower = key.toLowerCase();
			if (lower.contains("key") || lower.contains("secret") || lower.contains("password")) continue;
			section.put(key, properties.getProperty(key));
		}
		return section;
	}

	/** The ids the client sent: request parameter "ids", comma separated. */
	public static Vector readIds(HttpServletRequest request) {
		Vector ids = new Vector();
		String value = request.getParameter("ids");
		if (value == null) return ids;
		for (String id : value.split(",")) {
			if (!id.trim().isEmpty()) ids.add(id.trim());
		}
		return ids;
	}

	/** The ids in updated and not in original. */
	public static Vector diffAdd(Vector original, Vector updated) {
		Vector result = new Vector(updated);
		result.removeAll(original);
		return result;
	}

	/** The ids in original and not in updated. */
	public static Vector diffRemove(Vector original, Vector updated) {
		return diffAdd(updated, original);
	}

	/** This server's API key (restapi.key of xstudio.conf), "" when none is set. */
	public static String getApiKey() {
		if (AppContext.serverProperties == null || AppContext.serverProperties.getProperties() == null) return "";
		return AppContext.serverProperties.getProperties().getProperty("restapi.key", "").trim();
	}

	static String failure(String message) {
		return new JSONObject().put("result", "failure").put("message", message).toString();
	}
}
