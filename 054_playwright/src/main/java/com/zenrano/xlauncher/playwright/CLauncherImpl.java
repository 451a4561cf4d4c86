/*
 * Runs Playwright tests for the launcher lifecycle and turns Playwright's JSON report into
 * execution steps. initialize reads the General and Playwright parameters, picks the test file
 * extension, and builds the shared npx command prefix from the OS type. run then executes one test
 * file from the test root with the JSON reporter redirected to a report file, attaches that file,
 * and hands it to parseResultFile, which walks suites, specs, tests and results recursively. run
 * and scanPhysicalTests read fields that only initialize sets, so initialize has to be called
 * first.
 */
package com.zenrano.xlauncher.playwright;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLauncherImpl extends CLauncher implements IConstantsResults 
{
	static final String TRACE_HEADER = "{playwright  }  ";
	/**
	 * Static, so every instance shares the prefix written by the most recent initialize; it stays
	 * empty until then.
	 */
	static String NPX_EXECUTABLE = "";
	
	private String testRootPath;
	private String language;
	private String nodeJsInstallPath;
	private String commandOptions;

	private File workingDir;
	private File reportJSONFile;
	
	/**
	 * Set by initialize to ".ts" or ".js"; scanPhysicalTests falls back to ".ts" while it is still
	 * null.
	 */
	private String fileExtension;

	public CLauncherImpl()
	{
		super(TRACE_HEADER); 
	}
	
	@Override /*CLauncher*/
	public CReturnStatus initialize(int sutId, String sutName, String sutDescription)
	{
		// Set sut details
		setSutDetails(sutId, sutName, sutDescription);

		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();

		Vector<CExecutionStep> steps = new Vector<>();

		try
		{
			// Any missing parameter throws CParamParsingException, so the remaining fields are
			// left unset and the catch below reports an outdated configuration with status 2.
			testRootPath = getStringParamValue("General", "Test root path");

			language = getStringParamValue("Playwright", "Language");
			nodeJsInstallPath = getStringParamValue("Playwright", "Node.js install path");
			commandOptions = getStringParamValue("Playwright", "Command options");

			// The comparison ignores case, and every other value, including an unrecognised one,
			// selects ".js".
			if (language.equalsIgnoreCase("TypeScript"))
			{
				fileExtension = ".ts";
			}
			else
			{
				fileExtension = ".js";
			}
		}
		catch (CParamParsingException e)
		{
			traceln((short) 1, "parsing error during initialization");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Exception during initialize: " + e.getMessage()));
			CUtils.showErrorMessage(null,
				"Error: Outdated configuration",
				"At least one launcher is requiring some missing configuration parameters.<br/>"
				+ "This may happen when a launcher is updated and needs new or modified parameters.",
				"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>"
					+ "(and of course select this new configuration)", 0);
			return new CReturnStatus((short) 2, steps);
		}

		// OS codes 1 and 4 get a backslash path to npx.cmd, codes 2 and 3 a slash path to npx. Any
		// other code fails initialization, leaving NPX_EXECUTABLE unchanged.
		switch (new CNetworkInfo().getOsType())
		{
			case 1:
			case 4:
				NPX_EXECUTABLE = CFileUtils.quoteFilePath(nodeJsInstallPath + "\\npx.cmd") + " playwright test";
				break;

			case 2:
			case 3:
				NPX_EXECUTABLE = CFileUtils.quoteFilePath(nodeJsInstallPath + "/npx") + " playwright test";
				break;

			default:
				traceln((short) 1, "OS couldn't be determined!");
				steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "OS couldn't be determined!"));
				return new CReturnStatus((short) 2, steps);
		}
		
		return new CReturnStatus((short) 1, steps); // OK
	}
	
	@Override /*CLauncher*/
	public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> attributes, String info)
	{
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		Vector<CExecutionStep> steps = new Vector<>();
		
		// No pre-run actions
		
		return new CReturnStatus((short) 1, steps); // OK
	}

	@Override /*CLauncher*/
	public CReturnStatus run(int testId, String testPath, String testName, int iteration, int testcaseIndex, String description, Vector<CTestcaseParam> params, String comment)
	{
		traceln((short) 3, "run testId=" + testId + " testPath=" + testRootPath + "/" + testPath + "/" + testName + " testcaseIndex=" + testcaseIndex + "...");
		Vector<CExecutionStep> steps = new Vector<>();
		
		// The report is always the same jsonReport.json in the test root, so deleteAndTouchFile
		// resets it before each run and no previous test's results can be parsed.
		workingDir = new File(testRootPath);
		reportJSONFile = new File(workingDir + "/jsonReport.json");
		CFileUtils.deleteAndTouchFile(reportJSONFile);
		
		// For example, testPath "login" and testName "auth.spec.ts" give "login/auth.spec.ts". A
		// blank or whitespace-only testPath gives just "auth.spec.ts", resolved relative to
		// workingDir.
		String relativeTestPath = testPath.trim().length() > 0 ? testPath + "/" + testName : testName;
		
		String npxCommand = NPX_EXECUTABLE + " " + CFileUtils.quoteFilePath(relativeTestPath) + " ";
		// The result has the form <npx prefix> "login/auth.spec.ts" --reporter=json >
		// "<root>/jsonReport.json", and the configured options are appended after the redirection
		// target.
		String reportCommand = npxCommand + "--reporter=json > " + CFileUtils.quoteFilePath(reportJSONFile.getAbsolutePath()) + " ";
		String fullCommand = reportCommand + commandOptions;
		
		CRunner runner = new CRunner("[" + testId + "] " + testPath + ":" + testName + "." + testcaseIndex, fullCommand, workingDir);
		// Playwright exits non-zero when tests fail, so status 2 is only logged as a step with
		// status 8 and does not end the run. The parsed report decides the outcome.
		short runStatus = runner.requestAction((short) 0, (short) -2);
			
		traceln((short) 3, "returned from playwright runner: " + runStatus);
		if (runStatus == 2)
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "execution returned a code > 0"));
		}
		else
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "execution succeeded"));
		}

		// The file was touched before the run, so it is missing only if something removed it
		// during execution.
		if(! reportJSONFile.exists())
		{
			traceln((short) 1, "JSON report file not found!");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "run: JSON report file not found!"));
			return new CReturnStatus((short) 2, steps);
		}
		else steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "JSON report file exists"));

		// The report is attached before parsing, so even a report that fails to parse is kept with
		// the testcase.
		if(reportJSONFile.length() > 0)
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "JSON report file not empty"));
			addTestcaseMessageAttachment(reportJSONFile);
		}
		else
		{
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "JSON report file is empty!"));
			return new CReturnStatus((short) 2, steps);
		}
		
		return parseResultFile(steps);
	}

	@Override /*CLauncher*/
	public CReturnStatus postRun(int testId, String testPath, String testName)
	{
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		Vector<CExecutionStep> steps = new Vector<>();

		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "postRun: succeeded"));
		return new CReturnStatus((short) 1, steps); // OK
	}

	@Override /*CLauncher*/
	public CReturnStatus terminate()
	{
		Vector<CExecutionStep> steps = new Vector<>();
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "Terminate"));
		return new CReturnStatus((short) 1, steps); // OK
	}
	
	/**
	 * Returns status 2 if any result is not "passed" or any part of the JSON fails to parse, and
	 * status 1 otherwise. Steps are appended to the vector that run passes in.
	 */
	private CReturnStatus parseResultFile(Vector<CExecutionStep> steps)
	{
		traceln((short) 3, "-------------------------------------");
		traceln((short) 3, "Parsing the json report...");
		traceln((short) 3, "-------------------------------------");

		// A one-element array lets every recursive parseInnerSpecs call raise the same flag that
		// this method reads afterwards.
		Boolean[] hasFailure = {false};
		try
		{
			String jsonStr = CFileUtils.FileToString(reportJSONFile);
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A report without a top-level "suites" array throws here; the catch marks failure and
			// no steps are produced for results.
			JSONArray suitesArray = jsonObj.getJSONArray("suites");
			for (int i = 0; i < suitesArray.length(); i++)
			{
				System.out.println("- - - suite " + i + "\n");
				JSONObject suiteObj = suitesArray.getJSONObject(i);
				// The value is discarded, but a suite without a title still throws and stops the
				// loop through the catch below.
				suiteObj.getString("title");
				
				System.out.println("********** call parseInnerSpecs");
				parseInnerSpecs(suiteObj, steps, hasFailure);
			}
		}
		catch(Exception e)
		{
			traceln((short) 1, "Couldn't parse the json: " + e);
			steps.add(new CExecutionStep((short) 2, "Couldn't parse the json"));
			hasFailure[0] = true;
		}

		// A failure was found somewhere
		if (hasFailure[0])
		{
			return new CReturnStatus((short) 2, steps);
		}

		return new CReturnStatus((short) 1, steps); // OK
	}

	/**
	 * Adds one step per result entry and recurses into nested "suites". Parse errors are caught
	 * per suite, so a broken suite marks failure without losing the steps already added by its
	 * siblings.
	 */
	private void parseInnerSpecs(JSONObject suiteObj, Vector<CExecutionStep> steps, Boolean[] hasFailure)
	{
		System.out.println("********** parseInnerSpecs");
		System.out.println("********** suiteObj = " + suiteObj.toString());
		System.out.println("********** executionSteps = " + steps.toString());
		try
		{
			// Reset for each suite, so a project header is emitted whenever the project changes
			// between consecutive tests. For example, projects chromium, chromium, firefox give
			// the headers [CHROMIUM] and [FIREFOX].
			String previousProject = "";
			
			// A suite without "specs" throws into the outer catch, which marks failure and also
			// skips that suite's sub-suites.
			JSONArray specsArray = suiteObj.getJSONArray ("specs");
			System.out.println("********** nbSpecs " + specsArray.length());
			for (int i = 0; i < specsArray.length(); i++)
			{
				System.out.println("- spec " + i);
				JSONObject specObj = specsArray.getJSONObject(i);
				String specTitle = specObj.getString(("title"));
				
				JSONArray testsArray = specObj.getJSONArray ("tests");
				for (int j = 0; j < testsArray.length(); j++)
				{
					System.out.println("- - test " + j);
					JSONObject testObj = testsArray.getJSONObject(j);

					String projectName = testObj.getString("projectName");
					
					if( ! projectName.equalsIgnoreCase(previousProject) )
					{
						steps.add(new CExecutionStep((short) 8, "[" + projectName.toUpperCase() + "]"));
					}
					previousProject = projectName;
					
					JSONArray resultsArray = testObj.getJSONArray ("results");
					for (int k = 0; k < resultsArray.length(); k++)
					{
						System.out.println("- - - result " + k);
						JSONObject resultObj = resultsArray.getJSONObject(k);
						String status = resultObj.getString("status");
						long duration = resultObj.getLong("duration");
						String startTime = resultObj.getString("startTime");

						// Any status other than "passed", compared ignoring case, counts as a
						// failure for the whole run.
						boolean passed = status.equalsIgnoreCase("passed");
						if( ! passed )
						{
							hasFailure[0] = true;
						}

						// Uses the report's startTime rather than the current time. Each entry in
						// results gets its own line, so a retried test shows [0], [1] and so on.
						steps.add(new CExecutionStep(startTime, passed ? (short) 1 : (short) 2, "[" + k + "] " + "[b]" + specTitle + "[/b]" + ": " + status + " (duration: " + CCalendarUtils.millisTimeToDurationString(duration) + ")"));
					}
				}
			}

			// Check sub-suites (with suites in suites)
			try
			{
				// Leaf suites usually have no "suites" key, so the exception is only printed here
				// and does not count as a failure.
				JSONArray subsuitesArray = suiteObj.getJSONArray("suites");
				for (int i = 0; i < subsuitesArray.length(); i++)
				{
					System.out.println("- - - - - - subsuite " + i + "\n");
					JSONObject subsuiteObj = subsuitesArray.getJSONObject(i);
					String subsuiteTitle = subsuiteObj.getString("title");					
					// The heading step is added before recursing, so each sub-suite's results
					// appear under its own title.
					steps.add(new CExecutionStep((short) 8, "> SUITE [b]" + subsuiteTitle.toUpperCase() + "[/b]"));

					System.out.println("********** call parseInnerSpecs");
					parseInnerSpecs(subsuiteObj, steps, hasFailure);
				}
			}
			catch(Exception e) { System.out.println("- - - - - - NO subsuite\n"); }
		}
		catch(Exception e)
		{
			traceln((short) 1, "Couldn't parse the sub-json: " + e);
			steps.add(new CExecutionStep((short) 2, "Couldn't parse the sub-json"));
			hasFailure[0] = true;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// SCANNING
	//------------------------------------------------------------------------------------------------------------------

	@Override /*CLauncher*/
	public boolean canScanPhysicalTests()
	{
		return true;
	}

	@Override /*CLauncher*/
	public Vector<CScannedTest> scanPhysicalTests()
	{
		Vector<CScannedTest> pathVector = new Vector<CScannedTest>();		
		Vector<CScannedTest> scannedTests = new Vector<CScannedTest>();
		
        // If the configured root is missing or is not a directory, an empty vector is returned
        // instead of scanning.
        File testRoot = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
        if (testRoot == null || ! testRoot.exists() || ! testRoot.isDirectory())
        {
   			traceln((short) 1, "Test root path does not exist or is not a directory!");
            return scannedTests;
        }
		
		// Scan for files with the extension of the configured language
		String extension = fileExtension != null ? fileExtension : ".ts";
		// Every folder name is accepted, and file names must end with the extension. For example,
		// ".ts" becomes the pattern ^.*\.ts$.
		recursivelyScanFolderForTests(pathVector, testRoot, "^.*$", "^.*\\" + extension + "$", true, "/", "");

		// Rebuild the scanned tests from their name and canonical path
		for (CScannedTest scannedFile : pathVector)
		{
			String canonicalPath = scannedFile.getCanonicalPath();
			String name = scannedFile.getName();
			scannedTests.add(new CScannedTest(name, canonicalPath));
		}

		return scannedTests;
	}

}
