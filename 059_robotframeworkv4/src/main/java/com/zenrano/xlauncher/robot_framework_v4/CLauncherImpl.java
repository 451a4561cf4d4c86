/*
 * Runs Robot Framework tests through a Python interpreter for a launcher host and turns the XML
 * output into result codes and step messages. initialize reads the configuration and may run a
 * setup command, preRun picks the working directory and, in "Test suites" mode, runs the whole
 * suite once, and run reads one testcase's result, either from that shared output or from a robot
 * run of just that testcase. State passes between calls through fields (working directory, output
 * files, first-testcase flag), so initialize must come before preRun and preRun before run.
 * scanPhysicalTests lists tests and their testcases by reading test files under the root path.
 */
package com.zenrano.xlauncher.robot_framework_v4;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.CZipWriter;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CLauncherImpl extends CLauncher implements IConstantsResults
{
	/**
	 * Prefix handed to the base class in the constructor for this launcher's trace lines.
	 */
	static final String TRACE_HEADER = "{robot_frmwrk_4}  ";
	
	private String testRootPath; // root path for locating tests
	private String additionalRelativePath; // path between the root and the actual test name
	private String setupInstCommand; // optional: command that will run before the tests (for example a build)
	private String logsRelativePath; // optional: path inside the testfolder were logs subfolders are going to be created
	/**
	 * Folder holding the Python executable; joined with PYTHON_INTERPRETER_EXE to form the
	 * interpreter path in both robot command lines.
	 */
	private String pythonInstallPath;
	/**
	 * Inserted unquoted into the robot command just before the test file path, so it may hold
	 * several options or be empty.
	 */
	private String optionalArguments;
	private String runType; // run type (test suite or single tests), taken from the xstudio configuration
	private String extension; // the extension replaces ".robot" of RF normally
	
	/**
	 * Set by preRun to the test's folder; run, the zip step and parseMsgNode all build paths from
	 * it.
	 */
	private File workingDir; // we need to know in some internal methods
	/**
	 * Robot output files share one folder: workingDir, plus logsRelativePath when that is not
	 * blank.
	 */
	private File consoleFile;
	private File setupConsoleFile;
	private File logFile;
	private File xmlOutputFile;
	private File htmlReportFile;
	private File zippedReportAndLogFile;
	/**
	 * Reset to true by preRun; in suite mode run attaches the shared files only while it is true,
	 * then clears it.
	 */
	private boolean firstTestcase = true;
	/**
	 * Either the scanned test name or the non-blank final name given to preRun; the extension is
	 * appended when the file path is built.
	 */
	private String thisTestName; // does not include the extension
	private String thisTestcaseName;
	
	/**
	 * Resolved once per class load and reused for every command line.
	 */
	private static final String PYTHON_INTERPRETER_EXE = CUtils.getExecutableName("python");
	
	
	
	
	/**
	 * Only passes the trace prefix to the base class; configuration values are read later by
	 * initialize.
	 */
	public CLauncherImpl()
	{
		// init some base attributes
		super(TRACE_HEADER);

	}
	
	
	/**
	 * Reads all configuration values into fields, then optionally runs the setup command. Returns
	 * status 1 with its steps, or status 2 after showing an error dialog if any of the seven
	 * required parameters cannot be parsed; the remaining fields then keep their previous values.
	 */
	public CReturnStatus initialize(int id, String name, String contents)
	{
		// init some base attributes
		setSutDetails(id, name, contents);

		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		
		printConfiguration();
		
		Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();
		
		//--------------------------------------------------------------------------------------------
		// read the params
		//--------------------------------------------------------------------------------------------
		try
		{
			// The seven values in this block are required: the first one that fails to parse jumps
			// to the catch and skips the rest.
			testRootPath = getStringParamValue("General", "Test root path");
			additionalRelativePath = getStringParamValue("General", "Additional relative path");
			setupInstCommand = getStringParamValue("General", "Setup install command");
			logsRelativePath = getStringParamValue("General", "Logs relative path");
			pythonInstallPath = getStringParamValue("Python", "Python install path");
			optionalArguments = getStringParamValue("Robot Framework", "Optional arguments");
			extension = getStringParamValue("Robot Framework", "Extension");
		}
		catch(CParamParsingException ex)
		{
			traceln((short) 1, "parsing error during initialization");
			
			executionSteps.add(new CExecutionStep(
					CCalendarUtils.getCurrentTime(), 
					(short) 2,
					"Exception during initialize: " + ex.getMessage()));
			
			
			CUtils.showErrorMessage(
					null, 
					"Error: Outdated configuration", 
					"At least one launcher is requiring some missing configuration parameters.<br/>" +
					"This may happen when a launcher is updated and needs new or modified parameters.", 
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)",
					0);
			
			
			return new CReturnStatus((short) 2, executionSteps);
		}
		
		// Run type is read on its own so that a configuration without it still initializes; it
		// then falls back to "Tests", and any value other than "Test suites" makes run use the
		// single-test path.
		try
		{
			runType = getStringParamValue("Robot Framework", "Run type");
			traceln((short) 3, "runType=" + runType);
		}
		catch(CParamParsingException ex)
		{
			traceln((short) 1, "No run type in the configuration: using default value \"Tests\"...");
			runType = "Tests";
		}

		//--------------------------------------------------------------------------------------------
		// run the setup install command, if required
		//--------------------------------------------------------------------------------------------
		if( setupInstCommand != null && setupInstCommand.trim().length() > 0)
		{
			// The setup command runs from the test root; workingDir set here is replaced by preRun
			// before any test runs.
			workingDir = new File(testRootPath);
			setupConsoleFile = new File(workingDir.getAbsolutePath() + "/setup_console.txt");
			// Emptied first so the attached console file only holds this setup's output.
			CFileUtils.deleteAndTouchFile(setupConsoleFile);
			
			executionSteps.add(new CExecutionStep(
					CCalendarUtils.getCurrentTime(), 
					(short) 8,
					"Setting up the environment with \"" + setupInstCommand.trim() + "\"..."));
			
			CRunner runner = new CRunner(
                    "[INSTALL SETUP] ",
                    CFileUtils.quoteFilePath(setupInstCommand.trim()),
                    workingDir);
	        runner.requestAction(
	            (short) 0,
	            (short) -2,
	            setupConsoleFile);
	        
	        // The setup output goes to the session, not to a testcase, since no test has started
	        // yet.
	        addSessionMessageAttachment(setupConsoleFile);
	        CUtils.sleep(2000L);
		}
		
		
		return new CReturnStatus((short) 1, executionSteps);
	}

	
	
	/**
	 * Prepares one test before its testcases are run. Builds workingDir from the root and the test
	 * path, keeps finalTestName when it is not blank, and in "Test suites" mode executes the whole
	 * suite so that each later run call only reads results. Always returns status 1; failures only
	 * show up when run parses the output.
	 */
	public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> params, String finalTestName)
	{
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		
		Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();

		// A new test starts, so the next suite-mode run call must attach the shared console,
		// report, log and file copies again.
		firstTestcase = true;
		// Example: root "C:/tests" and testPath "login" give "C:/tests/login/"; an empty testPath
		// gives "C:/tests/".
		workingDir = new File(testRootPath + (testPath.length() > 0 ? ("/" + testPath) : "") + "/");

		thisTestName = testName;
		if(finalTestName != null && finalTestName.trim().length() > 0)
		{
			thisTestName = finalTestName.trim();
			traceln((short) 3, "preRun final testName=" + thisTestName);
		}

		// Only suite mode runs robot here; in the other mode robot runs once per testcase inside
		// run.
		if(runType.equals("Test suites"))
		{
			
			// Each output file is cleared before the run so nothing from a previous test is
			// attached or parsed; the same four names are rebuilt in run's single-test path.
			consoleFile = new File(workingDir.getAbsolutePath() + "/" + 
		               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
				       "rf_console.txt");
			CFileUtils.deleteAndTouchFile(consoleFile);

			// common values for robot framework output files
			logFile = new File(workingDir.getAbsolutePath() + "/" + 
		               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
				       "rf_log.html");
			CFileUtils.deleteAndTouchFile(logFile);
			xmlOutputFile = new File(workingDir.getAbsolutePath() + "/" + 
		               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
				       "rf_output.xml");
			CFileUtils.deleteAndTouchFile(xmlOutputFile);
			htmlReportFile = new File(workingDir.getAbsolutePath() + "/" + 
		               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
				       "rf_report.html");
			CFileUtils.deleteAndTouchFile(htmlReportFile);
			
			
			executionSteps.add(new CExecutionStep(
					CCalendarUtils.getCurrentTime(), 
					(short) 8,
					"executing full testsuite " + thisTestName + "..."));

			// Example: testName "login", extension ".robot" and additional path "suites" select
			// "<workingDir>/suites/login.robot"; --suite limits the run to the suite named after
			// the test, and --log, --output and --report point at the files prepared above.
			CRunner runner = new CRunner("[" + testId + "] " + testPath + ":" + thisTestName,
					                     CFileUtils.quoteFilePath(pythonInstallPath + "/" + PYTHON_INTERPRETER_EXE) + " -m robot.run " +
							             "--suite " + CFileUtils.quoteFilePath(thisTestName) + " " +
							             "--outputdir " + CFileUtils.quoteFilePath(workingDir.getAbsolutePath() + ((logsRelativePath != null) && (logsRelativePath.trim().length() > 0) ? ("/" + logsRelativePath.trim()) : "")) + " " +
					                     "--log " + CFileUtils.quoteFilePath(logFile.getAbsolutePath()) + " " +
							             "--output " + CFileUtils.quoteFilePath(xmlOutputFile.getAbsolutePath()) + " " +
			    	                     "--report " + CFileUtils.quoteFilePath(htmlReportFile.getAbsolutePath()) + " " +
			                             optionalArguments + " " +
			                             CFileUtils.quoteFilePath(workingDir.getAbsolutePath() + "/" + (additionalRelativePath.length() > 0 ? (additionalRelativePath + "/") : "") + thisTestName + extension),
		    							   workingDir
							             );

			// run !
			runner.requestAction((short) 0, (short) -2, consoleFile);
        
			traceln((short) 3, "testsuite execution returned");
		}

		return new CReturnStatus((short) 1, executionSteps);
	}

	
	
	/**
	 * Returns the result of one testcase and adds its steps and attachments. In suite mode it only
	 * reads the XML written during preRun; otherwise it runs robot for this testcase alone with
	 * its parameters as variables and then parses the fresh output. The returned code comes from
	 * parseResultFile: 1 when the testcase status is PASS, 2 otherwise.
	 */
	public CReturnStatus run(int testId, String testPath, String testName, int testVersion, int testcaseId, final String testcaseName, final Vector<CTestcaseParam> params, String finalTestcaseName)
	{
		traceln((short) 3, "run testId=" + testId + " testPath=" + testRootPath + "/" + testPath + "/" + testName + " testcaseIndex=" + testcaseId + "...");
		
		Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();
	    short currentResult;


		// The non-blank final name wins; it must match a test name attribute in the XML, or
		// parseResultFile reports it missing.
		thisTestcaseName = testcaseName;
		if(finalTestcaseName != null && finalTestcaseName.trim().length() > 0)
		{
			thisTestcaseName = finalTestcaseName.trim();
			traceln((short) 3, "run final testcaseName=" + thisTestcaseName);
		}

		
		//--------------------------------------------------------------------------------------------
		// test suites
		//--------------------------------------------------------------------------------------------
		if(runType.equals("Test suites"))
		{
			executionSteps.add(new CExecutionStep(
					CCalendarUtils.getCurrentTime(), 
					(short) 8,
					"parsing xml file for results on " + thisTestcaseName + "..."));


			// xmlOutputFile is the one preRun filled for the whole suite, so every testcase of the
			// test is looked up in the same file.
			currentResult = parseResultFile(
					xmlOutputFile,
					thisTestcaseName,
					executionSteps);
			
			// The shared files describe the whole suite, so they are attached once per test, with
			// the first testcase.
			if(firstTestcase == true)
			{
				addTestcaseMessageAttachment(consoleFile);
				addTestcaseMessageAttachment(htmlReportFile);
				addTestcaseMessageAttachment(logFile);
				
				// attach a copy of the xml output file made in the temp directory
				File xmlOutputFileCopy = new File(System.getProperty("java.io.tmpdir") + "/" + xmlOutputFile.getName());
				CFileUtils.deleteAndTouchFile(xmlOutputFileCopy);
				try
				{
					CFileUtils.copyFiles(xmlOutputFile, xmlOutputFileCopy, true);
				}
				catch(Exception ex)
				{
					traceln((short) 3, "output file copy exception: " + ex);
				}
				addTestcaseMessageAttachment(xmlOutputFileCopy);
			
				// attach a copy of the test file made in the temp directory
				File robotFileThere = new File(workingDir.getAbsolutePath() + "/" + (additionalRelativePath.length() > 0 ? (additionalRelativePath + "/") : "") + thisTestName + extension);
				File robotFileHere = new File(System.getProperty("java.io.tmpdir") + "/" + thisTestName + extension);
				CFileUtils.deleteAndTouchFile(robotFileHere);
				try
				{
					CFileUtils.copyFiles(robotFileThere, robotFileHere, true);
				}
				catch(Exception ex)
				{
					traceln((short) 3, ".robot file copy exception: " + ex);
				}
				addTestcaseMessageAttachment(robotFileHere);



				// send the whole logs folder as a zip
				if(htmlReportFile.exists() == true &&
				   logFile.exists() == true)
				{
					// Fixed name in the temp folder; each zip replaces the previous one.
					zippedReportAndLogFile = new File(System.getProperty("java.io.tmpdir") + "/" + "rf_report.html" + ".zip");
				    CZipWriter zipWriter = new CZipWriter(zippedReportAndLogFile.getAbsolutePath());
				    // The alternation takes image, style, html, xml and txt names, or names
				    // starting with the test name taken literally through escapeStringforRegex.
				    zipWriter.setRegexFileNameToInclude(
					    "^(.*\\x2egif)|(" +  // *.gif
					    ".*\\x2epng)|(" +    // *.png
					    ".*\\x2ejpg)|(" +    // *.jpg
					    ".*\\x2ecss)|(" +    // *.css
					    ".*\\x2ehtml)|(" +   // *.html
					    ".*\\x2exml)|(" +    // *.xml
					    ".*\\x2etxt)|(" +    // *.txt
					    CTextUtils.escapeStringforRegex(thisTestName) + ".*)$");
					// The whole working folder is zipped, not only the logs subfolder, filtered by
					// the pattern above.
					zipWriter.zipFolder(workingDir.getAbsolutePath());
					zipWriter.closeZip();
					
					addTestcaseMessageAttachment(zippedReportAndLogFile);
				}

					
				firstTestcase = false;
			}
			
			return new CReturnStatus(currentResult, executionSteps);
		}
		
		
		//--------------------------------------------------------------------------------------------
		// single tests
		//--------------------------------------------------------------------------------------------
		consoleFile = new File(workingDir.getAbsolutePath() + "/" + 
	               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
			       "rf_console.txt");
		CFileUtils.deleteAndTouchFile(consoleFile);
		
		// common values for robot framework output files
		logFile = new File(workingDir.getAbsolutePath() + "/" + 
	               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
			       "rf_log.html");
		CFileUtils.deleteAndTouchFile(logFile);
		xmlOutputFile = new File(workingDir.getAbsolutePath() + "/" + 
	               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
			       "rf_output.xml");
		CFileUtils.deleteAndTouchFile(xmlOutputFile);
		htmlReportFile = new File(workingDir.getAbsolutePath() + "/" + 
	               (((logsRelativePath != null) && (logsRelativePath.trim().length() > 0)) ? (logsRelativePath.trim()+"/") : "") +
			       "rf_report.html");
		CFileUtils.deleteAndTouchFile(htmlReportFile);


		
		// read params for this testcase
		StringBuffer otfVariables = new StringBuffer();
		// Zero parameters is valid and adds no options. Example: name BROWSER and value chrome add
		// `--variable BROWSER:"chrome" `.
		for(int i = 0; i <  params.size(); i++) // it may be 0, Standard testcases
		{
			final CTestcaseParam p = params.get(i);
			String paramName = p.getName();
			String paramVal = p.getStringValue();
			
			otfVariables.append("--variable " + paramName + ":\"" + paramVal + "\" ");// keep the trailing space
		}

		
		executionSteps.add(new CExecutionStep(
				CCalendarUtils.getCurrentTime(), 
				(short) 8,
				"executing specific test " + thisTestcaseName + "..."));
		
		// --test picks this one testcase by name from the same test file used in suite mode, and
		// the variables come before it in the command.
		CRunner runner = new CRunner("[" + testVersion + "] " + testPath + ":" + thisTestName + ":" + thisTestcaseName,
				                     CFileUtils.quoteFilePath(pythonInstallPath + "/" + PYTHON_INTERPRETER_EXE) + " -m robot.run " +
				                     otfVariables + // otfVariables has already extra spaces at right side
						             "--test " + CFileUtils.quoteFilePath(thisTestcaseName) + " " +
						             "--outputdir " + CFileUtils.quoteFilePath(workingDir.getAbsolutePath()+ ((logsRelativePath != null) && (logsRelativePath.trim().length() > 0) ? ("/" + logsRelativePath.trim()) : "")) + " " +
				                     "--log " + CFileUtils.quoteFilePath(logFile.getAbsolutePath()) + " " +
						             "--output " + CFileUtils.quoteFilePath(xmlOutputFile.getAbsolutePath()) + " " +
		    	                     "--report " + CFileUtils.quoteFilePath(htmlReportFile.getAbsolutePath()) + " " +
		                             optionalArguments + " " +
		                             CFileUtils.quoteFilePath(workingDir.getAbsolutePath() + "/" + (additionalRelativePath.length() > 0 ? (additionalRelativePath + "/") : "") + thisTestName + extension),
				    			   workingDir 
							             );

		// run !
		runner.requestAction((short) 0, (short) -2, consoleFile);
        
		executionSteps.add(new CExecutionStep(
				CCalendarUtils.getCurrentTime(), 
				(short) 8,
				"parsing xml file for results on " + thisTestcaseName + "..."));
		
		// Parsed only after requestAction, whose output the XML should contain at this point.
		currentResult = parseResultFile(
				xmlOutputFile,
				thisTestcaseName,
				executionSteps);
	    
		// get additional info from the result (not taken into account in the SUCCESS / ERROR)
		
		//   1. console output file
		addTestcaseMessageAttachment(consoleFile);
		//   2. html report file
		addTestcaseMessageAttachment(htmlReportFile);
		//   3. html log file
		addTestcaseMessageAttachment(logFile);
		//   4. xml report file, as a copy made in the temp directory
		File xmlOutputFileCopy = new File(System.getProperty("java.io.tmpdir") + "/" + xmlOutputFile.getName());
		CFileUtils.deleteAndTouchFile(xmlOutputFileCopy);
		try
		{
			CFileUtils.copyFiles(xmlOutputFile, xmlOutputFileCopy, true);
		}
		catch(Exception ex)
		{
			traceln((short) 3, "output file copy exception: " + ex);
		}
		addTestcaseMessageAttachment(xmlOutputFileCopy);

		// attach a copy of the test file made in the temp directory
		File robotFileThere = new File(workingDir.getAbsolutePath() + "/" + (additionalRelativePath.length() > 0 ? (additionalRelativePath + "/") : "") + thisTestName + extension);
		File robotFileHere = new File(System.getProperty("java.io.tmpdir") + "/" + thisTestName + extension);
		CFileUtils.deleteAndTouchFile(robotFileHere);
		try
		{
			CFileUtils.copyFiles(robotFileThere, robotFileHere, true);
		}
		catch(Exception ex)
		{
			traceln((short) 3, ".robot file copy exception: " + ex);
		}
		addTestcaseMessageAttachment(robotFileHere);

			
	    // send the whole logs folder as a zip
		if(htmlReportFile.exists() == true &&
		   logFile.exists() == true)
		{
			zippedReportAndLogFile = new File(System.getProperty("java.io.tmpdir") + "/" + "rf_report.html" + ".zip");
		    CZipWriter zipWriter = new CZipWriter(zippedReportAndLogFile.getAbsolutePath());
		    zipWriter.setRegexFileNameToInclude(
			    "^(.*\\x2egif)|(" +  // *.gif
			    ".*\\x2epng)|(" +    // *.png
			    ".*\\x2ejpg)|(" +    // *.jpg
			    ".*\\x2ecss)|(" +    // *.css
			    ".*\\x2ehtml)|(" +   // *.html
			    ".*\\x2exml)|(" +    // *.xml
			    ".*\\x2etxt)|(" +    // *.txt
			    CTextUtils.escapeStringforRegex(thisTestName) + ".*)$");
			zipWriter.zipFolder(workingDir.getAbsolutePath());
			zipWriter.closeZip();
			
			addTestcaseMessageAttachment(zippedReportAndLogFile);
		}
		

		return new CReturnStatus(currentResult, executionSteps);
	}

	
	
	/**
	 * Nothing to clean up per test: adds one step and returns status 1.
	 */
	public CReturnStatus postRun(int testId, String testPath, String testName)
	{
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		
		Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();

		executionSteps.add(new CExecutionStep(
				CCalendarUtils.getCurrentTime(), 
				(short) 8,
				"postRun: succeeded"));
		
		return new CReturnStatus((short) 1, executionSteps);
	}

	
	
	/**
	 * Adds a single step and returns status 1; no files or processes are released here.
	 */
	public CReturnStatus terminate()
	{
		Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();

		executionSteps.add(new CExecutionStep(
				CCalendarUtils.getCurrentTime(), 
				(short) 8,
				"Terminate"));

		return new CReturnStatus((short) 1, executionSteps);
	}
	
	

	// --------------------------------------------------------------------------------------------------------------------------
	// SCAN
	// --------------------------------------------------------------------------------------------------------------------------
	
	public boolean canScanPhysicalTests()
	{
		// Tells the caller that scanPhysicalTests is supported.
		return true;
	}
	
	
	
	/**
	 * Walks the test root and returns one entry per matching test file, each with the testcases
	 * found in it. The root path separators are normalised first; a root that is missing or not a
	 * folder only writes a trace and gives an empty list.
	 */
	public Vector<CScannedTest> scanPhysicalTests() 
	{
	    final Vector<CScannedTest> foundTests = new Vector<CScannedTest>();
	    
		File launcherDir = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
		
		if((launcherDir != null) && (launcherDir.exists() == true) && (launcherDir.isDirectory()))
		{
			recursivelyScanFolderForTests(
					foundTests,
					launcherDir, // folder
					"^.*$", // dir includes regex
					"^.*\\x2e"+extension.replaceAll("\\x2e", "")+"$", // file includes regex
					true, // 'file only' attribute
					"/", // path separator character
				    ""); // parent test 
		}
		else
		{
			traceln((short) 1, "Test root path does not exist or is not a directory!");
		}    

		return foundTests;
	}



	/**
	 * Depth-first walk: folders recurse with their name added to the parent path, and files whose
	 * name fully matches fileIncludesRegex become tests. Each new test's file is read for testcase
	 * names before it is added to foundTests. Results build up in foundTests, which the caller
	 * owns.
	 */
	public void recursivelyScanFolderForTests(
			                                  final Vector<CScannedTest> foundTests,
			                                  final File launcherDir, 
		                                      final String dirIncludesRegex,
				                              final String fileIncludesRegex,
				                              boolean fileOnly,
				                              final String separator,
				                              final String parentTestPath)
	{
		if(launcherDir.isDirectory() == true)
		{
			System.out.println("DIRECTORY: " + launcherDir + "\"");
			// listFiles gives null on an I/O error, so that folder is skipped with no entries.
			File[] files = launcherDir.listFiles();

			if(files != null)
			{
				System.out.println("contains " + files.length +" files");
				for(int i = 0; i < files.length; i++) 
				{  
					final File file = files[i];
					if(file.isDirectory() == true) 
					{
						recursivelyScanFolderForTests(
								foundTests,
								file, 
								dirIncludesRegex, 
								fileIncludesRegex, 
								fileOnly,
								separator,
								(parentTestPath.trim().length() > 0 ? (parentTestPath+separator+file.getName()) : file.getName()));
					}
					else // isFile
					{
						System.out.println("   FILE: " + file + "\"");
						if(Pattern.matches(fileIncludesRegex, file.getName()) == true)
						{
							String testName = file.getName();
							// With fileOnly the name from CFileUtils.getBasename is used, so
							// scanned names can be matched with the extension added back in run.
							if(fileOnly == true)
								testName = CFileUtils.getBasename(file);
							
							final CScannedTest test = new CScannedTest(testName, parentTestPath);
							System.out.println("      > found test \"" + parentTestPath + " : " + testName + "\"");
							
							// A test that is already present, as judged by contains on the list,
							// is neither read nor added again.
							if(foundTests.contains(test) == false)
							{
								// read the file and look for testcases!
								int testcaseIndex = 1;
								
								boolean isInTestCases = false;
								try
								{
									// reading the file line by line
									BufferedReader br = new BufferedReader(new FileReader(file));
									String currentLine = "";
									System.out.println("          Reading file for testcases...");
									// Section headers are matched exactly. "*** Keywords ***"
									// stops the read, any other line starting with '*' closes the
									// testcase section, and a later "*** Test Cases ***" opens it
									// again.
									while((currentLine = br.readLine()) != null) 
									{   
										if(currentLine.equals("*** Test Cases ***"))
										{
											isInTestCases = true;
										}
										else if(currentLine.equals("*** Keywords ***"))
										{
											isInTestCases = false;
											break;
										}
										else if(currentLine.startsWith("*"))
										{
											isInTestCases = false;
										}
										else
										{
											if((isInTestCases == true) && (currentLine.trim().length() > 0))
											{
												// In the testcase section, a non-blank line that
												// starts with anything other than a space, tab or
												// '#' names a testcase; indented step lines are
												// skipped. Indexes start at 1 in file order.
												if((currentLine.charAt(0) != ' ') &&
												   (currentLine.charAt(0) != '\t') &&
												   (currentLine.charAt(0) != '#'))
												{
													System.out.println("          + found testcase \"" + testcaseIndex + " : " + currentLine.trim() + "\"");
													test.addScannedTestcase(testcaseIndex++, currentLine.trim());
												}
											}
										}
									}
									br.close();
								}
								catch(Exception ex)
								{
									// A read error only prints the trace; the test is still added
									// with the testcases found before the error.
									ex.printStackTrace();
								}
								
								foundTests.add(test);
							}
						}
					}
				}
			}	    
		}
	}
	
	
	
	private String getTabulation(int level)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < level; i++)
		{
		}
		
		return sb.toString();
	}
	
	/**
	 * Maps a result code to a two-character label, for example 2 to "F " and 1 to "S "; 3 and 8
	 * both give "I ", and any code not listed gives "U ".
	 */
	public static String resultToUserString(final int result)
	{
		if(result == 2)
			return "F ";
		else if(result == 1)
			return "S ";
		else if(result == 3)
			return "I ";
		else if(result == 0)
			return "NE";
		else if(result == 4)
			return "NA";
		else if(result == 6)
			return "U ";
		else if(result == 8)
			return "I ";

		return "U "; // unknown
	}

	
	
	
	// parse the result xml
	private short parseResultFile(File resultFile, String testcaseName, Vector<CExecutionStep> executionSteps)
	{
		// check the result file exists
		if(resultFile.exists() == false)
		{
			traceln((short) 1, "Result file not found!");

			executionSteps.add(new CExecutionStep(
					CCalendarUtils.getCurrentTime(), 
					(short) 2,
					"run: result file not found!"));
	        return 2;
		}
		
		executionSteps.add(new CExecutionStep(
				CCalendarUtils.getCurrentTime(), 
				(short) 8,
				"run: result file found"));

		// extract the node we're interested in
		Node tcNode = CXmlDocumentFactory.getNodeFromXPath(CXmlDocumentFactory.createXMLDoc(resultFile), "//test[@name="+toXPathLiteral(testcaseName)+"]");
		if(tcNode == null)
		{
			executionSteps.add(new CExecutionStep(
					CCalendarUtils.getCurrentTime(), 
					(short) 8,
					"run: testcase name not found in result file (probably a typo in the XStudio testcase name"));
			return 2;
		}
		
		// Starts at -1 so that keywords directly under the test get level -1 and each deeper
		// keyword one more.
		recursivelyParseKeywords(tcNode, executionSteps, -1);
		
		// Status is read from the test's own status element; FAIL or any other value gives 2.
		String testcaseStatus = CXmlDocumentFactory.getNodeStringValueFromXPath(tcNode, "status/@status");
		if(testcaseStatus.equals("PASS"))
			return 1;	
		return 2;
	}
	
	
	
	// builds an XPath string literal, whatever quotes the value contains
	private static String toXPathLiteral(String value)
	{
		String text = String.valueOf(value);
		if(text.indexOf('\'') < 0)
			return "'" + text + "'";
		if(text.indexOf('"') < 0)
			return "\"" + text + "\"";
		return "concat('" + text.replace("'", "', \"'\", '") + "')";
	}
	
	
	
	/**
	 * Visits the children of a test or keyword node and adds steps for keywords, messages and
	 * arguments, recursing into each keyword. Returns 2 when any keyword at this level or below
	 * has a status other than PASS or INFO, otherwise 1.
	 */
	private short recursivelyParseKeywords(Node keywordNode, Vector<CExecutionStep> executionSteps, int indentation)
	{

		System.err.println("- - - recursive");
		
		NodeList nodeList = keywordNode.getChildNodes();
		System.err.println("- - -      nb childs = " + nodeList.getLength());
		short currentResult = 1;
		
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node curNode = nodeList.item(i);
			System.err.println("- - -         > child" + i + "=" + curNode.getNodeName());
			
			if(curNode.getNodeName().equals("kw"))
			{
				String kwName = curNode.getAttributes().getNamedItem("name").getNodeValue();
				System.err.println("+++ kw: " + kwName);
				
				// A keyword with no status child counts as INFO, so it is reported but cannot fail
				// the result.
				String kwStatus = "INFO";
				String kwStatusEndTime = "";
				String lastInfoMessage = "";
				
				NodeList nodeChildList = curNode.getChildNodes();
				for(int j = 0; j < nodeChildList.getLength(); j++)
				{
					Node curChildNode = nodeChildList.item(j);
					if(curChildNode.getNodeName().equals("status"))
					{
						System.err.println("    > status");
						try
						{
							// Status is read before endtime, so a missing endtime keeps the status
							// and leaves the step time empty.
							kwStatus = curChildNode.getAttributes().getNamedItem("status").getNodeValue();
							kwStatusEndTime = curChildNode.getAttributes().getNamedItem("endtime").getNodeValue();
						}
						catch(Exception ex)
						{
						}
					}
					else if(curChildNode.getNodeName().equals("msg"))
					{
						System.err.println("    > msg1");
						// The message text is the first child's value; an element with no children
						// gives null from getNodeValue, which becomes "" below.
						if(curChildNode.getFirstChild() != null)
							lastInfoMessage = curChildNode.getFirstChild().getNodeValue();
						else
							lastInfoMessage = curChildNode.getNodeValue();

						// Each non-blank message is scanned for screenshots at once, but only the
						// last one appears in the keyword's step text.
						if(lastInfoMessage != null && lastInfoMessage.trim().length() != 0)
						{
							parseMsgNode(lastInfoMessage, executionSteps, indentation);
						}
						else
						{
							lastInfoMessage = "";
						}
					}
				}
				
				

				// The keyword's own step comes after its screenshot steps and before the steps of
				// its nested keywords.
				if(kwStatus.equals("PASS"))
				{
					System.err.println("    * pass");
				    executionSteps.add(new CExecutionStep(
				    		kwStatusEndTime, 
							(short) 1,
							getTabulation(indentation) + "[b][SUCCESS][/b] " + kwName + " {[i]" + lastInfoMessage + "[/i]}"));
				}
				else if(kwStatus.equals("INFO"))
				{
					System.err.println("    * info");
					executionSteps.add(new CExecutionStep(
							kwStatusEndTime, 
							(short) 8,
							getTabulation(indentation) + "[b][INFO][/b] " + kwName + " {[i]" + lastInfoMessage + "[/i]}"));
				}
				else
				{
					System.err.println("    * else");
					currentResult = 2;
				    executionSteps.add(new CExecutionStep(
				    		kwStatusEndTime, 
							(short) 2,
							getTabulation(indentation) + "[b][FAILURE][/b] " + kwName + " {[i]" + lastInfoMessage + "[/i]}"));
				}		
				// A failure in any nested keyword fails this level too, even when this keyword
				// passed.
				if(recursivelyParseKeywords(curNode, executionSteps, indentation+1) == 2)
				{
					currentResult = 2;
				}
			}
			else if(curNode.getNodeName().equals("doc"))
			{
				// documentation nodes are ignored
			}
			else if(curNode.getNodeName().equals("msg"))
			{
				String msgText = "";
				System.err.println("    > msg2");
				if(curNode.getFirstChild() != null)
					msgText = curNode.getFirstChild().getNodeValue();
				else
					msgText = curNode.getNodeValue();

				if(msgText != null && msgText.trim().length() != 0)
				{
					parseMsgNode(msgText, executionSteps, indentation);
				}
				else
				{
					msgText = "";
				}
			}
			else if(curNode.getNodeName().equals("arguments"))
			{
				// Each argument adds one step holding its text or CDATA content, prefixed with "-
				// ".
				NodeList argNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(curNode, "arg");
				final int nbArgs = argNodeList.getLength();
				
				if(nbArgs > 0)
				{
					for(int j=0; j < nbArgs; j++)
					{
						executionSteps.add(new CExecutionStep(
								CCalendarUtils.getCurrentTime(), 
								(short) 8,
								getTabulation(indentation) + "- " + CXmlDocumentFactory.getNodeTextOrCDataContent(argNodeList.item(j))));
					}					
				}
			}
		}
		
		
		return currentResult;
	}
	
	
	/**
	 * Finds each `<img src="` marker in a message, takes the text up to the next double quote as a
	 * path relative to workingDir, and attaches each file that exists. For every attached image it
	 * adds a step that refers to it as OTF_ plus the file name.
	 */
	private void parseMsgNode(String msgText, Vector<CExecutionStep> executionSteps, int indentation)
	{
 		// embedded screenshots
	    int idx = msgText.indexOf("<img src=\"");
	    int nbEmbeddedImagesFound = 0;
	    while(idx >= 0)
	    {
			// The path starts 10 characters after the marker, the length of `<img src="`. Example:
			// `<img src="shot1.png">` yields "shot1.png", resolved to workingDir/shot1.png.
			String embeddedImagePath = msgText.substring(idx+10, msgText.indexOf("\"", idx+12));
			System.err.println("... ===> embeddedImagePath = " + embeddedImagePath);
			System.err.println("... ===> workingDir = " + workingDir);
			File embeddedImage = new File(workingDir.getAbsoluteFile() + "/" + embeddedImagePath);
			
			// add it as an attachement
			if(embeddedImage != null && embeddedImage.exists() == true && embeddedImage.isFile() == true)
			{
				addTestcaseMessageAttachment(embeddedImage);
				
				executionSteps.add(new CExecutionStep(
						CCalendarUtils.getCurrentTime(), 
						(short) 8,
						getTabulation(indentation) + "- screenshot: [img]OTF_" + embeddedImage.getName()+"[/img]"));
			}
			else
			{
				System.err.println("... ===> image " + embeddedImage.getAbsolutePath() + " not found!");
			}

			// The search moves on from just past the last marker, so the loop ends once no marker
			// is left.
			idx = msgText.indexOf("<img src=\"", idx+1);
	    }		
	}
	
	
	
	/**
	 * Manual entry point: sets the fields the scan needs straight on an instance and runs
	 * scanPhysicalTests, whose progress shows only through the scanner's console output.
	 */
	public static void main(String[] args)
	{
		final Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		

		CLauncherImpl l = new CLauncherImpl();
		l.workingDir = new File("C:/_Y_/XStudio/src/com/zenrano/xlauncher/robot_framework_v2");
		l.testRootPath = "C:/_Y_/XStudio/src/com/zenrano/xlauncher/robot_framework_v2/sample/tests";
		l.extension = ".robot";

		l.scanPhysicalTests();
	}
}
