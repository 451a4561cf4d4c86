/*
 * Builds the request paths and JSON bodies for the scenario service's REST endpoints and sends
 * them through the connection manager, which logs in as soon as the backend is constructed. Every
 * query method returns the raw response text, or null when the manager reports a failure or
 * throws, so callers parse and check the result themselves. Paths are relative: a leading slash is
 * added here and the result is appended to the manager's base URL.
 */
package com.zenrano.xlauncher.mrsuricate;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.util.Vector;

public class CLauncherRestBackend implements IConstantsResults
{
	// ==================================================================
	//
	//                         PUBLIC DATA
	//
	// ==================================================================

	public CLauncherRestConnectionManager connectionManager;

	// ==================================================================
	//
	//                       CONSTRUCTOR
	//
	// ==================================================================

	public CLauncherRestBackend(CLauncherRestConnectionManager connectionManager)
	{
		this.connectionManager = connectionManager;

		// Logging in here means building a backend costs one POST to /auth/login; a failed login
		// is only printed, and the backend is still built.
		this.connectionManager.authenticate();
	}

	// ==================================================================
	//
	//                 PUBLIC REST QUERY METHODS
	//
	// ==================================================================

	public String getScenarioLastRevision(int customerId, int scenarioID)
	{
		// Every caller in this class passes an empty suffix, so the path is sent exactly as built.
		return performGetQuery("customers/" + customerId + "/scenarios/" + scenarioID + "/revisions/last/get", "");
	}

	public String getRunStatus(int customerId, long runId)
	{
		return performGetQuery("customers/" + customerId + "/runs/" + runId + "/get", "");
	}

	public String getAllScenarios(int customerId)
	{
		// The body asks for the first 100 scenarios whose deletedAt equals null, sorted by id with
		// the newest first.
		StringBuffer str = new StringBuffer();

		str.append("{");
		str.append("  \"page\": 1,");
		str.append("  \"limit\": 100,");
		str.append("  \"filter\": [");
		str.append("    {");
		str.append("      \"field\": \"deletedAt\",");
		str.append("      \"op\": \"eq\",");
		str.append("      \"value\": null");
		str.append("    }");
		str.append("  ],");
		str.append("  \"sort\": {");
		str.append("    \"field\": \"_id\",");
		str.append("    \"dir\": \"desc\"");
		str.append("  }");
		str.append("}");

		System.out.println("- - - -  data = " + str.toString());

		return performPostQuery("customers/" + customerId + "/scenarios/get", "", str.toString());
	}

	public String runSchedule(int customerId, Vector<Long> scenarioToBeExecutedIds)
	{

		// Ids are joined with commas to fill the JSON array, so [12, 15] becomes 12,15; an empty
		// vector yields "ids": [].
		StringBuffer scenarioIds = new StringBuffer();

		for(int i = 0; i < scenarioToBeExecutedIds.size() ; i++)
		{
			long id = scenarioToBeExecutedIds.get(i);

			scenarioIds.append("" + id);
			if(i < scenarioToBeExecutedIds.size() - 1)
				scenarioIds.append(",");
		}

		// scheduledAt is the current UTC time in ISO 8601, so the runs are scheduled to start now.
		String currentDate = CCalendarUtils.millisTimeUTCToIso8601String(CCalendarUtils.getCurrentTimeMillisUTC());

		StringBuffer str = new StringBuffer();

		str.append("{");
		str.append("  \"ids\": [" + scenarioIds + "],");
		str.append("  \"scheduledAt\": \"" + currentDate + "\"");
		str.append("}");

		System.out.println("- - - -  data = " + str.toString());

		return performPostQuery("customers/" + customerId + "/runs/schedule", "", str.toString());
	}

	public String launchScenarioLastRevision(int customerId, int scenarioID, int revision, String browser)
	{
		StringBuffer str = new StringBuffer();

		str.append("{");
		// The browser name is lower-cased and escaped before it goes into the terminal field.
		str.append("\"terminal\":\"" + CTextUtils.escapeJsonValue(browser.toLowerCase()) + "\",");
		str.append("\"withIncident\":false,");
		str.append("\"incidentAttachmentDecisionForced\":{},");
		str.append("\"userId\":2114");
		str.append("}");

		System.out.println("- - - -  data = " + str.toString());

		return performPostQuery("customers/" + customerId + "/scenarios/" + scenarioID + "." + revision + "/runs/manual/launch", "", str.toString());
	}

	public String getLastScreenshot(int customerId, long runId)
	{
		// Sent as a POST with an empty body.
		return performPostQuery("customers/" + customerId + "/runs/" + runId + "/screenshots/post", "", "");
	}

	// ==================================================================
	//
	//                   CALL THE REST SERVER
	//
	// ==================================================================

	private String performGetQuery(String address, String paramSuffix)
	{
		System.out.println(">>>>>> [REST/GET ] " + address + "()");

		try
		{
			// The leading slash is added here, so the addresses above are written without one.
			String jsonContent = this.connectionManager.getData("/" + address + paramSuffix);

			if(jsonContent == null)
			{
				System.err.println(">>>>>> [REST/GET ] " + address + "() Failure!");
				return null;
			}

			System.out.println(">>>>>> [REST/GET ] " + address + "() success: " + jsonContent);

			return jsonContent;
		}
		catch(Exception ex)
		{
			// Any exception is reduced to null, the same signal as an HTTP error status.
			System.err.println(">>>>>> [REST/GET ] " + address + "() Exception: " + ex);
			return null;
		}
	}

	private String performPostQuery(String address, String paramSuffix, String data)
	{
		System.out.println(">>>>>> [REST/POST] " + address + "()");

		try
		{
			String jsonContent = this.connectionManager.postData("/" + address + paramSuffix, data);

			if(jsonContent == null)
			{
				System.err.println(">>>>>> [REST/POST] " + address + "() Failure!");
				return null;
			}

			System.out.println(">>>>>> [REST/POST] " + address + "() success: " + jsonContent);

			return jsonContent;
		}
		catch(Exception ex)
		{
			System.err.println(">>>>>> [REST/POST] " + address + "() Exception: " + ex);
			return null;
		}
	}
}
