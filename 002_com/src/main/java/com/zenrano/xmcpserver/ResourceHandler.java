/*
 * Lists and reads four MCP resources: a tail of the server log and three sections of the server
 * settings. listResources returns fixed descriptors. readResource removes any query string from
 * the URI and matches what remains. It then fetches the log tail or the settings through
 * ServerApiClient and wraps the text with the full requested URI. Read failures are thrown as
 * exceptions rather than returned as error objects.
 */
package com.zenrano.xmcpserver;

import com.zenrano.xapiserver.ServerApiClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceHandler {
	/**
	 * These four URIs must match the strings readResource compares against, or a listed resource
	 * cannot be read.
	 */
	public static JSONObject listResources(HttpSession session) {
		JSONArray resources = new JSONArray();
		resources.put(describeResource("zenrano://logs/catalina.out", "Tomcat server log", "Tail of this server's Tomcat log (catalina.out, or the newest catalina.*.log). Defaults to the last 500 lines; append \"?maxLines=N\" (max 5000) to the URI to request a different amount.", "text/plain"));
		resources.put(describeResource("zenrano://config/xstudio.conf", "ZenraNo application settings (xstudio.conf)", "This server's application-level settings (e.g. whether the specification lifecycle feature is enabled, email notification settings, password policy, ...). Keys containing \"key\", \"secret\" or \"password\" are omitted.", "application/json"));
		resources.put(describeResource("zenrano://config/bugtracking.conf", "ZenraNo bugtracking connector settings (bugtracking.conf)", "This server's bug-tracking connector configuration (integrated tracker plus any external ones such as Jira or Mantis). Keys containing \"key\", \"secret\" or \"password\" are omitted.", "application/json"));
		resources.put(describeResource("zenrano://config/requirement.conf", "ZenraNo requirement connector settings (requirement.conf)", "This server's requirement connector configuration (integrated connector plus any external ones such as Jira or VersionOne). Keys containing \"key\", \"secret\" or \"password\" are omitted.", "application/json"));

		JSONObject result = new JSONObject();
		result.put("resources", resources);
		return result;
	}

	public static JSONObject readResource(HttpSession session, HttpServletRequest mcpRequest, JSONObject params) {
		// A missing uri becomes an empty string, which matches no resource and ends in the
		// IllegalArgumentException below.
		String uri = params.optString("uri", "");

		// Split off any query string, e.g. ?maxLines=N.
		String baseUri = uri;
		String queryString = null;
		int queryIndex = uri.indexOf('?');
		if (queryIndex >= 0) {
			baseUri = uri.substring(0, queryIndex);
			queryString = uri.substring(queryIndex + 1);
		}

		if ("zenrano://logs/catalina.out".equals(baseUri)) {
			// Passes the full uri, query included, so the returned contents echo what the client
			// asked for.
			return readServerLog(uri, queryString);
		} else if ("zenrano://config/xstudio.conf".equals(baseUri)) {
			return readConfigSettings(session, uri, "application");
		} else if ("zenrano://config/bugtracking.conf".equals(baseUri)) {
			return readConfigSettings(session, uri, "bugtracking");
		} else if ("zenrano://config/requirement.conf".equals(baseUri)) {
			return readConfigSettings(session, uri, "requirement");
		}

		throw new IllegalArgumentException("Unknown resource URI: " + uri);
	}

	private static JSONObject readServerLog(String uri, String queryString) {
		// maxLines stays a raw string, or null when absent; no bound is applied here.
		String maxLines = findQueryParameter(queryString, "maxLines");

		String envelopeText = ServerApiClient.readLogTail(maxLines);
		JSONObject envelope = new JSONObject(envelopeText);
		// The log call answers with a JSON envelope. Any result other than "success" becomes an
		// IllegalStateException carrying the envelope's message, or a generic one.
		if (!"success".equals(envelope.optString("result", ""))) {
			throw new IllegalStateException(envelope.optString("message", "Could not read the server log"));
		}

		String logContent = envelope.optString("content", "");
		return resourceContents(uri, "text/plain", logContent);
	}

	private static JSONObject readConfigSettings(HttpSession session, String uri, String section) {
		String settingsText = ServerApiClient.getSettings(session);
		JSONObject settingsResponse = new JSONObject(settingsText);
		// Each read fetches the whole settings document and picks settings.<section>.
		// getJSONObject throws JSONException if either level is absent.
		JSONObject sectionSettings = settingsResponse.getJSONObject("settings").getJSONObject(section);
		return resourceContents(uri, "application/json", sectionSettings.toString());
	}

	private static JSONObject describeResource(String uri, String name, String description, String mimeType) {
		JSONObject resource = new JSONObject();
		resource.put("uri", uri);
		resource.put("name", name);
		resource.put("description", description);
		resource.put("mimeType", mimeType);
		return resource;
	}

	private static JSONObject resourceContents(String uri, String mimeType, String text) {
		JSONObject content = new JSONObject();
		content.put("uri", uri);
		content.put("mimeType", mimeType);
		content.put("text", text);

		JSONObject result = new JSONObject();
		result.put("contents", new JSONArray().put(content));
		return result;
	}

	/**
	 * Returns the raw value of the first pair whose key equals name, without URL-decoding. For
	 * "maxLines=50&x=1" and name "maxLines" it returns "50". Pairs without '=' are skipped, and a
	 * null or empty query gives null.
	 */
	private static String findQueryParameter(String queryString, String name) {
		if ((queryString == null) || queryString.isEmpty()) {
			return null;
		}
		for (String pair : queryString.split("&")) {
			int equalsIndex = pair.indexOf('=');
			if ((equalsIndex >= 0) && pair.substring(0, equalsIndex).equals(name)) {
				return pair.substring(equalsIndex + 1);
			}
		}
		return null;
	}
}
