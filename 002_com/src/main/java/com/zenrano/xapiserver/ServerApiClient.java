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

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CCalendarUtils;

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

	/** The ids the client sent: request parameter "ids", comma separated, as Integers. */
	public static Vector readIds(HttpServletRequest request) {
		Vector ids = new Vector();
		String value = request.getParameter("ids");
		if (value == null) return ids;
		for (String id : value.split(",")) {
			if (!id.trim().isEmpty()) ids.add(Integer.valueOf(id.trim()));
		}
		return ids;
	}

	/** The link tables between node types (5 specification, 4 requirement, 6 test): table, source column, destination column. */
	static String[] links(short sourceType, short destinationType) {
		if (sourceType == 5 && destinationType == 4) return new String[] { "table_req_spec", "specification_id", "requirement_id" };
		if (sourceType == 5 && destinationType == 6) return new String[] { "table_spec_test", "specification_id", "test_id" };
		throw new IllegalArgumentException("no links from type " + sourceType + " to type " + destinationType);
	}

	/** The ids (Integers) of the nodes of the destination type linked to the node. */
	public static Vector getLinkedIds(HttpSession session, short sourceType, short destinationType, String nodeId) {
		String[] link = links(sourceType, destinationType);
		Vector ids = new Vector();
		for (Object row : acme.DataAccess.getEngine().rows("SELECT DISTINCT " + link[2] + " FROM " + link[0] + " WHERE " + link[1] + " = ? ORDER BY 1", nodeId)) {
			ids.add(Integer.valueOf((String) ((Vector) row).get(0)));
		}
		return ids;
	}

	/** Writes a link update to the node's history (action 20: the connector, the ids added and removed). */
	public static int recordUpdate(HttpSession session, CLocalization localization, short nodeType, String nodeId, short linkedType, Vector updatedIds,
			Vector addedIds, Vector removedIds, short unused, short connectorIndex) {
		if (addedIds.isEmpty() && removedIds.isEmpty()) return 0;
		String text = (connectorIndex >= 0 ? localization.getTerm("element.Connector") + "#" + connectorIndex + ": " : "")
				+ "+[" + new acme.IdListFormatter(linkedType, addedIds).format() + "] -[" + new acme.IdListFormatter(linkedType, removedIds).format() + "]";
		return acme.DataAccess.getEngine().addHistoryEntry("" + nodeType, nodeId, CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance()),
				session.getAttribute("user_id") + "", "20", text);
	}

	/** Records a field value to be applied to the node (a request "field &lt;id&gt;" of table_request); its answer as submitRequest's. */
	public static String updateSpecificationField(HttpSession session, short nodeType, String nodeId, String fieldId, String value) {
		return submitRequest(session, nodeType, nodeId, "field " + fieldId, value);
	}

	/** The field values recorded for the node, latest first. */
	public static String getSpecificationFieldValues(HttpSession session, short nodeType, String nodeId) {
		org.json.JSONArray fields = new org.json.JSONArray();
		for (Object row : acme.DataAccess.getEngine().rows("SELECT operation, parameters, status FROM table_request WHERE node_type = ? AND node_id = ?"
				+ " AND operation LIKE 'field %' ORDER BY request_id DESC", nodeType, nodeId)) {
			Vector columns = (Vector) row;
			fields.put(new JSONObject().put("fieldId", ((String) columns.get(0)).substring("field ".length())).put("value", columns.get(1)).put("status", columns.get(2)));
		}
		return new JSONObject().put("result", "success").put("fields", fields).toString();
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

	/**
	 * Records an operation requested on a node (table_request: node type and id, operation, its
	 * parameters, the user, status 0 = submitted) and answers its id.
	 */
	public static String submitRequest(HttpSession session, short nodeType, String nodeId, String operation, String parameters) {
		int id = acme.DataAccess.getEngine().insertRow("INSERT INTO table_request (node_type, node_id, operation, parameters, user_id) VALUES (?, ?, ?, ?, ?)",
				nodeType, nodeId, operation, parameters, session.getAttribute("user_id"));
		return id < 0 ? failure("Couldn't submit the request") : ApiResponseHelper.idResultResponse(id, "requestId");
	}

	/** The node's latest request: its id, operation and status. */
	public static String getRequestStatus(HttpSession session, short nodeType, String nodeId) {
		Vector rows = acme.DataAccess.getEngine().rows("SELECT request_id, operation, status FROM table_request WHERE node_type = ? AND node_id = ?"
				+ " ORDER BY request_id DESC LIMIT 1", nodeType, nodeId);
		if (rows.isEmpty()) return failure("No request for this node");
		Vector row = (Vector) rows.get(0);
		return new JSONObject().put("result", "success").put("requestId", row.get(0)).put("operation", row.get(1)).put("status", row.get(2)).toString();
	}

	static String failure(String message) {
		return new JSONObject().put("result", "failure").put("message", message).toString();
	}
}
