package com.zenrano.xapiserver;

import java.util.Vector;

import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;

/**
 * The server side of the agent's REST client (acme.RestTestDatabase): the agents' registration, the
 * session requests they pick up and their launcher configurations. A value answers {"result": ...};
 * a list answers its XML through CConversionUtils.xmlToJson, as the other endpoints do.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TestDatabaseApi {

	private static Vector params(Object... values) {
		Vector params = new Vector();
		for (Object value : values) params.add(value);
		return params;
	}

	private static String result(Object value) {
		return new org.json.JSONObject().put("result", value).toString();
	}

	/** The id of the agent of that name, -1 if none. */
	public static String findAgentId(String agentName) {
		return result(DataAccess.getSqlEngine().findId("table_agent", "agent_name", agentName));
	}

	/** Registers an agent; its id. */
	public static String createAgentId(String agentName, String osType) {
		return result(DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_agent (agent_name, os_type) VALUES (?, ?)", params(agentName, osType)));
	}

	public static String getAgentName(String agentId) {
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT agent_name FROM table_agent WHERE agent_id = ?", params(agentId));
		return result(rows.isEmpty() ? "" : rows.get(0));
	}

	/** The agent is alive: its last ping time. */
	public static String updateAgentStatus(String agentId) {
		return result(DataAccess.getSqlEngine().execute((short) 3, "UPDATE table_agent SET last_ping = ? WHERE agent_id = ?",
				params(System.currentTimeMillis(), agentId)));
	}

	/** 2 (no licence: the agent ends) unless a licence file filled the licence keys. */
	public static String checkLicenseMode() {
		return result(AppContext.licenseKeys.isEmpty() ? 2 : 1);
	}

	/**
	 * The session requests waiting for the agent (state 0), one &lt;session&gt; a session with its
	 * &lt;category&gt;s and their configurations; they are handed out once (state 1).
	 */
	public static synchronized String getAgentSessionRequests(String agentId) {
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT r.session_id, r.engine, r.from_studio, r.scheduled, r.forced_launcher,"
				+ " c.category_id, c.category_name, c.jar_name, f.conf_id, f.conf_name, f.conf_content FROM table_sess_agent r"
				+ " JOIN table_category c ON c.category_id = r.category_id JOIN table_conf f ON f.conf_id = r.conf_id"
				+ " WHERE r.agent_id = ? AND r.state = 0 ORDER BY r.session_id, c.category_id", params(agentId));
		StringBuilder xml = new StringBuilder("<list>");
		String current = null;
		for (Object item : rows) {
			Vector row = (Vector) item;
			if (!row.get(0).equals(current)) {
				if (current != null) xml.append("</session>");
				current = (String) row.get(0);
				xml.append("<session id=\"").append(current).append("\" engine=\"").append(a(row.get(1))).append("\" fromStudio=\"").append(row.get(2))
						.append("\" scheduled=\"").append(row.get(3)).append("\" forcedLauncher=\"").append(row.get(4)).append("\" selfService=\"0\">");
			}
			xml.append("<category id=\"").append(row.get(5)).append("\" name=\"").append(a(row.get(6))).append("\" jarName=\"").append(a(row.get(7)))
					.append("\" configurationId=\"").append(row.get(8)).append("\" configurationName=\"").append(a(row.get(9)))
					.append("\" configurationContent=\"").append(a(row.get(10))).append("\"/>");
		}
		if (current != null) xml.append("</session>");
		DataAccess.getSqlEngine().execute((short) 3, "UPDATE table_sess_agent SET state = 1 WHERE agent_id = ? AND state = 0", params(agentId));
		return CConversionUtils.xmlToJson(xml.append("</list>").toString());
	}

	/** The content of the configuration of that name for the category of that launcher jar. */
	public static String getConfigurationContent(String jarName, String configurationName) {
		Vector rows = DataAccess.getSqlEngine().executeQuery((short) 10, "SELECT f.conf_content FROM table_conf f JOIN table_category c ON c.category_id = f.category_id"
				+ " WHERE c.jar_name = ? AND f.conf_name = ?", params(jarName, configurationName));
		return result(rows.isEmpty() ? "" : rows.get(0));
	}

	private static String a(Object value) {
		return CTextUtils.escapeAttributeString(value == null ? "" : value.toString());
	}
}
