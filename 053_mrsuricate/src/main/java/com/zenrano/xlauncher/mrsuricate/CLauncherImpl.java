/*
 * Connects the test agent's launcher lifecycle to a remote scenario-running REST service.
 * initialize reads the configuration parameters, logs in through a backend and maps each enabled
 * scenario's name to its id. It then schedules one run for every test whose name matches a
 * scenario and stores the returned run id for each scenario id. run looks up the test's scenario
 * and run ids in those two tables, polls the run's status once per second until it is completed,
 * and turns the run output into execution steps sorted by step key, plus an optional screenshot
 * attachment. initialize must therefore be called before run, and terminate drops the backend.
 */
package com.zenrano.xlauncher.mrsuricate;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.image.CImageUtils;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLauncherImpl extends CLauncher implements IConstantsResults
{
	static final String TRACE_HEADER = "{mrsuricate    }  ";

	// ==================================================================
	//
	//                          PRIVATE DATA
	//
	// ==================================================================

	private String restBaseUrl;
	private String restEmail;
	private String restPassword;
	private String customerId;
	/**
	 * Numeric form of customerId, parsed in initialize; every REST call in this class takes this
	 * int rather than the string.
	 */
	private int intCustomerId;
	private String browser;

	/**
	 * Created in initialize, which also logs in, and set to null by terminate; run depends on it,
	 * so run needs a successful initialize before it.
	 */
	private CLauncherRestBackend restBackend;

	/**
	 * Maps the name of each enabled scenario to its id; filled in initialize and read again in
	 * run. When two enabled scenarios share a name, the later item in the response wins.
	 */
	private final Hashtable<String, Long> hashtableScenarioNameId = new Hashtable<String, Long>();

	/**
	 * Maps a scenario id to the run id returned by the schedule call; run uses it to find which
	 * run to poll for a test.
	 */
	private final Hashtable<Long, Long> hashtableScenarioRunIds = new Hashtable<Long, Long>();

	// ==================================================================
	//
	//                             PUBLIC API
	//
	// ==================================================================

	/**
	 * Constructor.
	 */
	public CLauncherImpl()
	{
		// call the parent
		super(TRACE_HEADER);
	}

	// ------------------------------------------------------------------
	//
	// initialize()
	//
	// ------------------------------------------------------------------
	public CReturnStatus initialize(int sutId, String sutGroup, String sutVersion)
	{
		// save the parsed SUT details in this application /launcher
		setSutDetails(sutId, sutGroup, sutVersion);

		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");

		// print the used launcher configuration
		printConfiguration();

		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		// All five parameters come from one configuration category; a missing one or a non-numeric
		// customer id ends initialize with status 2 before any network call is made.
		try
		{
			// fetch all parameters
			this.restBaseUrl = getStringParamValue("Mr Suricate", "Mr Suricate URL");
			this.restEmail = getStringParamValue("Mr Suricate", "Email");
			this.restPassword = getStringParamValue("Mr Suricate", "Password");
			this.customerId = getStringParamValue("Mr Suricate", "Customer Id");
			// Parsed inside the try so that a non-numeric id is reported the same way as a missing
			// parameter.
			this.intCustomerId = Integer.parseInt(this.customerId);
			this.browser = getStringParamValue("Mr Suricate", "Browser");
		}
		catch(CParamParsingException | NumberFormatException ex)
		{
			traceln((short) 1, "parsing error during initialization");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Exception during initialize: " + ex.getMessage()));

			CUtils.showErrorMessage(null, "Error: Outdated configuration",
					"At least one launcher is requiring some missing configuration parameters." + "<br/>This may happen when a launcher is updated and needs new or modified parameters.",
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category" + "<br/>(and of course select this new configuration)", 0);

			return new CReturnStatus((short) 2, steps);
		}

		// build the REST connection manager
		CLauncherRestConnectionManager restConnectionManager = new CLauncherRestConnectionManager(restBaseUrl, restEmail, restPassword);

		// build REST backend entry point
		this.restBackend = new CLauncherRestBackend(restConnectionManager);

		// get scenario details
		String allScenarioJsonContent = this.restBackend.getAllScenarios(this.intCustomerId);

		// The backend returns null for any non-success response or exception, so null is the only
		// failure signal for the scenario query.
		if(allScenarioJsonContent == null)
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Couldn't log in or get the scenarios from " + restBaseUrl + "!"));
			return new CReturnStatus((short) 2, steps);
		}

		traceln((short) 3, "- - - - allScenarioJsonContent = " + allScenarioJsonContent);

		// The response must be an object whose items array holds one entry per scenario with _id,
		// name and enabled; a missing key makes org.json throw JSONException, which this method
		// does not catch.
		JSONObject allScenarioObject = new JSONObject(allScenarioJsonContent);

		// getAllScenarios requests page 1 with a limit of 100, so this loop covers only that page.
		JSONArray itemsArray = allScenarioObject.getJSONArray("items");

		for(int i = 0; i < itemsArray.length(); i++)
		{
			JSONObject item = itemsArray.getJSONObject(i);

			long id = item.getLong("_id");
			String name = item.getString("name");

			boolean enabled = item.getBoolean("enabled");

			// Disabled scenarios are left out, so a test named after one is reported as not found
			// below.
			if(enabled)
				this.hashtableScenarioNameId.put(name, id);
		}

		traceln((short) 3, "- - - - hashtableScenarioNameId = " + this.hashtableScenarioNameId);

		Vector<Long> scenarioToBeExecutedIds = new Vector<Long>();

		// find the scenario id of each test to be executed
		for(CTestExecution currentTestExecution : (Vector<CTestExecution>)this.testExecutionVector)
		{
			String testName = currentTestExecution.getName();

			long scenarioId = -1;

			try
			{
				// Hashtable.get returns null for an unknown name, and unboxing that null into a
				// long throws NullPointerException, which the catch turns into an error step. The
				// test is then left out of scheduling, but initialize still ends with status 1.
				scenarioId = this.hashtableScenarioNameId.get(testName);

				scenarioToBeExecutedIds.add(scenarioId);
			}
			catch(Exception ex)
			{
				steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Couldn't find scenario with name " + testName + "!"));
			}
		}

		traceln((short) 3, "- - - - scenarioToBeExecutedIds = " + scenarioToBeExecutedIds);

		// All matched scenarios are scheduled in one request, at the current UTC time.
		String jsonContent = this.restBackend.runSchedule(this.intCustomerId, scenarioToBeExecutedIds);

		traceln((short) 3, "- - - - ALL runIDS = " + jsonContent);

		// The schedule response is an array of arrays of run objects; for example
		// [[{"_id":900,"scenario":12}]] stores 12 -> 900. If a scenario appears twice, only its
		// last run id is kept.
		JSONArray jsonScenarioArray = new JSONArray(jsonContent);

		for(int i = 0; i < jsonScenarioArray.length(); i++)
		{
			JSONArray jsonScenarioArrayItem = jsonScenarioArray.getJSONArray(i);

			for(int k = 0; k < jsonScenarioArrayItem.length(); k++)
			{
				JSONObject item = jsonScenarioArrayItem.getJSONObject(k);
				long runIdObject = item.getLong("_id");
				long scenarioIdObject = item.getLong("scenario");

				this.hashtableScenarioRunIds.put(scenarioIdObject, runIdObject);
			}
		}

		traceln((short) 3, "- - - - runIds = " + this.hashtableScenarioRunIds);

		// everything went ok
		return new CReturnStatus((short) 1, steps);
	}

	// ------------------------------------------------------------------
	//
	// preRun()
	//
	// ------------------------------------------------------------------
	public CReturnStatus preRun(int testRunId, String testPath, String testName, Vector<CTestAttribute> testLabelAttributes, String testScript)
	{
		traceln((short) 3, "preRun testId=" + testRunId + " testPath=" + testPath + " [" + testName + "]...");

		// Nothing to prepare per test, because scheduling already happened in initialize.
		return new CReturnStatus((short) 1);
	}

	// ------------------------------------------------------------------
	//
	// run()
	//
	// ------------------------------------------------------------------
	public CReturnStatus run(int testId, String testPath, String testName, int lastSuccessfulTestcaseIndex, int currentTestcaseIndex, String testcaseLabel, Vector<CTestcaseParam> testcaseParams, String testcaseScript)
	{
		traceln((short) 3, "run testId=" + testId + " testPath=" + testPath + "/" + testName + " testcaseIndex=" + currentTestcaseIndex + "...");

		// execution steps for this test
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		// -------------------------------------------
		// wait for the scheduled run to complete
		// -------------------------------------------
		long scenarioId = -1;

		try
		{
			// Same null-unboxing lookup as in initialize; a missing name ends this test with
			// status 2.
			scenarioId = this.hashtableScenarioNameId.get(testName);
		}
		catch(Exception ex)
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Couldn't find scenario with name " + testName + "!"));
			return new CReturnStatus((short) 2, steps);
		}

		long runId = -1;

		try
		{
			// A scenario that was matched but is absent from the schedule response has no run id
			// and fails here.
			runId = this.hashtableScenarioRunIds.get(scenarioId);
		}
		catch(Exception ex)
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Couldn't find a run for sceanrio " + scenarioId + "!"));
			return new CReturnStatus((short) 2, steps);
		}

		JSONObject runStatus = null;
		// Each try sleeps 1000 ms and timeout sets the number of tries, so 3600 tries wait at
		// least one hour plus the time the status requests take.
		final long millis = 1000;
		final long timeout = 3600; // in second

		long maxIteration = timeout;

		for(int i = 0; i < maxIteration; i++)
		{

			String jsonContent = this.restBackend.getRunStatus(this.intCustomerId, runId);

			runStatus = new JSONObject(jsonContent);

			String status = runStatus.getString("status");

			traceln((short) 3, "- - - - status: " + status);

			// The comparison ignores case; any other status keeps polling until the tries run out.
			if(status.equalsIgnoreCase("completed"))
				break;

			CUtils.sleep(millis);

		}

		// runStatus holds the last poll's response, so this check tells a completed break apart
		// from running out of tries.
		if(!runStatus.getString("status").equalsIgnoreCase("completed"))
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Run " + runId + " not completed after " + timeout + " seconds!"));
			return new CReturnStatus((short) 2, steps);
		}

		// Each of these three fields is required; a completed run missing one throws JSONException
		// out of run.
		int timeConsumption = runStatus.getInt("timeConsumption");
		String finishedAt = runStatus.getString("finishedAt");
		boolean integrityCheckSuccess = runStatus.getBoolean("integrityCheckSuccess");
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Time consumption: " + timeConsumption + " milliseconds"));
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Finished At: " + finishedAt));
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Integrity Check Success: " + integrityCheckSuccess));

		JSONObject outputObject = runStatus.getJSONObject("output");

		JSONObject stepsObject = outputObject.getJSONObject("steps");

		// Keys of output.steps are step identifiers such as 4-6-7. A JSONObject does not keep key
		// order, hence the sort further down.
		Iterator<String> stepsStepIterator = stepsObject.keys();

		Vector<String> messageStepsVector = new Vector<String>();

		while (stepsStepIterator.hasNext())
		{
			String stepsStepIteratorTemp = stepsStepIterator.next(); // stepsStepIteratorTemp: 4-6-7
			// one "###" per nesting level of the step key
			String[] arr = stepsStepIteratorTemp.split("-");
			// Depth equals the number of dashes: 4 gives no prefix, 4-6 gives ###, and 4-6-7 gives
			// ######.
			int nbHash = arr.length - 1;

			StringBuffer hashes = new StringBuffer();

			for(int k = 0; k < nbHash; k++)
			{
				hashes.append("###");
			}

			JSONObject detailedSteps = stepsObject.getJSONObject(stepsStepIteratorTemp);

			System.out.println("-------------------- " + stepsStepIteratorTemp + " / " + hashes + " ---------------------");

			String stepslabel = detailedSteps.getString("label");

			// The key stays right after the hash prefix and before the first colon, so
			// compareStepMessages can recover it, e.g. ###4-6: [b]Login[/b].
			String str = hashes + stepsStepIteratorTemp + ": [b]" + stepslabel + "[/b]" ;

			messageStepsVector.add(str);

		}


		// Sorts steps in numeric key order, so 4-10 follows 4-9 and a parent 4 comes before its
		// child 4-1.
		Collections.sort(messageStepsVector, new Comparator<String>()
		{
			public int compare(String a, String b)
			{
				return compareStepMessages(a, b);
			}
		});

		for(String msg : messageStepsVector)
		{
			steps.add(new CExecutionStep((short) 8, msg));
		}

		// An isSuccess of 1 maps to status 1 for both the final step and the method result; any
		// other value maps to 2.
		JSONObject successObject = outputObject.getJSONObject("conclusion");

		int isSuccess = successObject.getInt("isSuccess");

		String lastMessage = successObject.getString("lastMessage");

		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), isSuccess == 1 ? (short) 1 : (short) 2, lastMessage));

		// attach the last screenshot
		String jsonContent = this.restBackend.getLastScreenshot(this.intCustomerId, runId);

		System.out.println("- - - - - jsonContent = " + jsonContent);

		try
		{
			JSONObject lastScreenshot = new JSONObject(jsonContent);

			// get the file name
			String fileName = lastScreenshot.getString("failureName");

			// get the file content
			String fileContent = lastScreenshot.getString("failureFile");

			traceln((short) 3, "- - - - fileName   : " + fileName);
			traceln((short) 3, "- - - - fileContent: " + fileContent);

			// create a temporary file for the screenshot
			File file = CFileUtils.createTmpFile(fileName);

			// delete the file if it exists and then create it
			CFileUtils.deleteAndTouchFile(file);

			// decode the file from base 64 and save it to the created file
			CImageUtils.base64ToImage(fileContent, file);

			// attach the screenshot to the current execution of the test case
			addTestcaseMessageAttachment(file);

		}
		catch(JSONException ex)
		{
			System.out.println("- - - - - no failure screen capture!");
		}



		// return the conclusion of the run
		return new CReturnStatus(isSuccess == 1 ? (short) 1 : (short) 2, steps);
	}

	// ------------------------------------------------------------------
	//
	// postRun()
	//
	// ------------------------------------------------------------------
	public CReturnStatus postRun(int testId, String testPath, String testName)
	{
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");

		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "postRun: succeeded"));

		return new CReturnStatus((short) 1, steps);
	}

	// ------------------------------------------------------------------
	//
	// terminate()
	//
	// ------------------------------------------------------------------
	public CReturnStatus terminate()
	{
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Terminate"));
		// The two tables are not cleared here; a later initialize adds to them and overwrites
		// matching entries, and run cannot reach the server until it builds a new backend.
		this.restBackend = null;
		return new CReturnStatus((short) 1, steps);
	}

	// ------------------------------------------------------------------
	//
	// canScanPhysicalTests()
	//
	// ------------------------------------------------------------------
	public boolean canScanPhysicalTests()
	{
		// this launcher does not scan physical tests
		return false;
	}

	// ------------------------------------------------------------------
	//
	// scanPhysicalTests()
	//
	// ------------------------------------------------------------------
	public Vector<CScannedTest> scanPhysicalTests()
	{
		// Always empty, matching canScanPhysicalTests returning false.
		return new Vector<CScannedTest>();
	}

	// compare two step messages by the numeric parts of their step keys
	private static int compareStepMessages(String a, String b)
	{
		// Strips the leading hashes, keeps the text before the first colon and splits it on
		// dashes, so ###4-6: [b]x[/b] yields [4, 6].
		String[] pa = a.replaceFirst("^#*", "").split(":", 2)[0].split("-");
		String[] pb = b.replaceFirst("^#*", "").split(":", 2)[0].split("-");
		for(int i = 0; i < pa.length && i < pb.length; i++)
		{
			int c;
			try
			{
				// Parts are compared as numbers so that 10 sorts after 9; a part that is not a
				// number falls back to string order at that position.
				c = Long.valueOf(pa[i].trim()).compareTo(Long.valueOf(pb[i].trim()));
			}
			catch(NumberFormatException ex)
			{
				c = pa[i].compareTo(pb[i]);
			}
			if(c != 0)
				return c;
		}
		// When one key is a prefix of the other, the shorter one (the parent step) comes first:
		// 4-6 before 4-6-7.
		return pa.length - pb.length;
	}
}
