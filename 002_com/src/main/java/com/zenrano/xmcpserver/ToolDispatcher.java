package com.zenrano.xmcpserver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/** The MCP tools: the bug tools and the requirement tools, listed together and called by name. */
public class ToolDispatcher {

	/** The "tools/list" result: {"tools": [definitions]}. */
	public static JSONObject listTools(HttpSession session) {
		JSONArray tools = new JSONArray();
		BugTools.registerToolDefinitions(tools);
		RequirementTools.addToolDefinitions(tools);
		return new JSONObject().put("tools", tools);
	}

	/** The "tools/call" result for params {"name": ..., "arguments": {...}}; an unknown name is a tool error. */
	public static JSONObject callTool(HttpSession session, HttpServletRequest request, JSONObject params) {
		String name = params.optString("name", "");
		JSONObject args = params.optJSONObject("arguments");
		if (args == null) args = new JSONObject();
		JSONObject result = BugTools.dispatchTool(session, request, name, args);
		if (result == null) result = RequirementTools.callTool(session, request, name, args);
		return result != null ? result : McpJsonUtils.errorResult("Unknown tool: " + name);
	}
}
