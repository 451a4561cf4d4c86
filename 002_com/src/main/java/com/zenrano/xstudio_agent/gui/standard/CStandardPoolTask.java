package com.zenrano.xstudio_agent.gui.standard;

import acme.AppContext;
import acme.RestTestDatabase;

import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.run_common.IGlobalSession;
import com.zenrano.xstudio_agent.run_common.category.CCategory;
import com.zenrano.xstudio_agent.run_common.category.CConf;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Agent task for the standard agent: every poolDelay seconds it asks the server for the campaign sessions
 * waiting for this agent, and runs each of them through the parallel engine, or the serial one when the
 * session asks for it, until the session's thread state reaches 4 (ended).
 * A request is {"list": {"session": [{"id", "engine" ("parallel"|"serial"), "fromStudio", "scheduled",
 * "forcedLauncher", "selfService", "selfServiceTests" (ids), "category": [{"id", "name", "jarName",
 * "configurationId", "configurationName", "configurationContent"}]}]}}, flags as "0"/"1".
 */
public class CStandardPoolTask implements IConstantsThread, IAgentConstants
{
	public void startPooling()
	{
		log("standard agent " + AppContext.agentId + " pooling every " + CAgentGlobals.poolDelay + " s...");
		while (true)
		{
			JSONArray sessions = null;
			try {
				Object list = new JSONObject(RestTestDatabase.getAgentSessionRequests(AppContext.agentId)).opt("list");
				if (list instanceof JSONObject && ((JSONObject) list).has("session"))
					sessions = CConversionUtils.jsonConvertToArrayIfNeeded(((JSONObject) list).get("session"));
			} catch (Exception e) {
				log("couldn't get the session requests: " + e);
			}
			for (int i = 0; sessions != null && i < sessions.length(); i++)
			{
				runSession(sessions.getJSONObject(i));
				CUtils.sleep(MIN_TIME_BETWEEN_SESSION);
			}
			CUtils.sleep(CAgentGlobals.poolDelay * 1000L);
		}
	}

	/** Builds the session in its engine, starts it and waits for its end. */
	void runSession(JSONObject request)
	{
		int sessionId = Integer.parseInt(request.get("id").toString());
		Vector categoryVector = new Vector(), confVector = new Vector();
		JSONArray categories = request.has("category") ? CConversionUtils.jsonConvertToArrayIfNeeded(request.get("category")) : new JSONArray();
		for (int i = 0; i < categories.length(); i++)
		{
			JSONObject category = categories.getJSONObject(i);
			int categoryId = Integer.parseInt(category.get("id").toString());
			categoryVector.add(new CCategory(categoryId, category.getString("name"), category.getString("jarName")));
			confVector.add(new CConf(Integer.parseInt(category.get("configurationId").toString()), category.optString("configurationName"), category.optString("configurationContent")));
		}
		Vector selfServiceTests = request.has("selfServiceTests") ? CConversionUtils.jsonIdListToIntegerVector(request.get("selfServiceTests").toString()) : new Vector();
		boolean fromStudio = flag(request, "fromStudio"), scheduled = flag(request, "scheduled"), forced = flag(request, "forcedLauncher"), selfService = flag(request, "selfService");

		log("running session " + sessionId + " (" + request.optString("engine", "parallel") + ", " + categories.length() + " categories)...");
		IGlobalSession session;
		try {
			if ("serial".equals(request.optString("engine")))
				session = new com.zenrano.xstudio_agent.run_serial.CGlobalSession(sessionId, categoryVector, confVector, fromStudio, scheduled, forced, AppContext.agentId, selfService, selfServiceTests, CAgentGlobals.onlyNotExecuted);
			else
				session = new com.zenrano.xstudio_agent.run_parallel.CGlobalSession(sessionId, categoryVector, confVector, fromStudio, scheduled, forced, AppContext.agentId, selfService, selfServiceTests, CAgentGlobals.onlyNotExecuted);
		} catch (Exception e) {
			log("couldn't build session " + sessionId + ": " + e);
			return;
		}
		session.start();
		synchronized (session.getGlobalThreadState())
		{
			while (session.getGlobalThreadState().getState() != 4)
			{
				try {
					session.getGlobalThreadState().wait(CHECK_SESSION_STATUS_RATE_TO_CONTINUE_POOLING);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		RestTestDatabase.updateAgentStatus(AppContext.agentId);
		log("session " + sessionId + " ended");
	}

	private static boolean flag(JSONObject request, String name)
	{
		return "1".equals(request.optString(name, "0")) || "true".equals(request.optString(name));
	}

	/** Displays a log message in the output window, or traces it when headless. */
	private void log(String text)
	{
		if (CAgentGlobals.headless == false && CAgentGlobals.mainFrame != null)
			CAgentGlobals.mainFrame.updateTaskOutputArea(text);
		else
			CTraceUtils.trace((short) 3, AppContext.tag, true, "[standard pool ]  ", text);
	}
}
