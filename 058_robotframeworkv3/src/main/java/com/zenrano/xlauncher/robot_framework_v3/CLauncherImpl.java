/*
 * Runs Robot Framework scripts through the Python interpreter inside the agent's launcher
 * lifecycle, and turns the XML output into execution steps, a pass/fail result and attachments.
 * initialize reads the configuration and can run a setup command. preRun fixes the working
 * directory and, in "Test suites" mode, runs the whole suite once. Each run call then either reads
 * that suite's XML for one testcase, or runs that single testcase itself and reads its own XML.
 * The working directory, output file handles and effective names are instance fields shared
 * between these calls, so preRun must come before a test's run calls. scanPhysicalTests separately
 * walks the test root for script files and lists the testcases declared in them.
 */
package com.zenrano.xlauncher.robot_framework_v3;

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

/**
 * Each instance keeps per-test state between callbacks, so it is meant to serve one sequence:
 * initialize, then preRun, run... and postRun for each test, then terminate.
 */
public class CLauncherImpl extends CLauncher implements IConstantsResults {

	final static String TRACE_HEADER = "{robot_frmwrk_3}  ";

	/**
	 * Configuration values stay null until initialize reads them; scanPhysicalTests, preRun and
	 * run all depend on testRootPath and extension being set.
	 */
	private String						testRootPath;
	private String 						setupInstCommand;
	private String						pythonInstallPath;
	private String						optionalArguments;
	/**
	 * Only the exact string "Test suites" selects suite mode; every other value, including the
	 * "Tests" default, means each testcase is run on its own in run.
	 */
	private String						runType;
	/**
	 * Appended directly to the test name to form the script file name, so it is expected to carry
	 * its leading dot, e.g. ".robot"; scanPhysicalTests strips the dots itself.
	 */
	private String						extension;

	/**
	 * workingDir is set by preRun; the output files are set by preRun in suite mode or by run
	 * otherwise, and suite-mode run calls rely on the ones preRun left here.
	 */
	private File 						workingDir;
	private File 						consoleFile;
	private File 						setupConsoleFile;
	private File						logFile;
	private File						xmlOutputFile;
	private File						htmlReportFile;
	private File						zippedReportAndLogFile;

	/**
	 * Lets only the first run after a preRun send the suite-wide attachments; preRun sets it back
	 * to true for every test.
	 */
	private boolean						firstTestcase						= true;
	/**
	 * Effective names after substitution: thisTestName picks the script file and the suite, and
	 * thisTestcaseName is the Robot test that is run or looked up in the XML.
	 */
	private String						thisTestName;
	private String						thisTestcaseName;

	/**
	 * Resolved once when the class loads, then appended to pythonInstallPath to build the
	 * interpreter command.
	 */
	private static final String PYTHON_INTERPRETER_EXE = CUtils.getExecutableName("python");

	//---------------------------------------------------------------------------------------------------------------------------------------------------
	//constructor
	//---------------------------------------------------------------------------------------------------------------------------------------------------
	public CLauncherImpl(){
		super(TRACE_HEADER);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	//initialize (must not be blocking!)
	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	public CReturnStatus initialize(int sutId, String sutName, String sutVersion){
		//set sut details
		setSutDetails(sutId, sutName, sutVersion);

		traceln((short) 3,"launcher executing in "+CUtils.getCurrentLocation()+"...");
		printConfiguration();

		Vector<CExecutionStep> 	execSteps = new Vector<CExecutionStep>();

		//retrieve settings from configuration
		try{
			// All five parameters are required; the first missing or unparsable one aborts
			// initialization with status 2, shows the outdated-configuration dialog, and leaves
			// the remaining fields unread.
			this.testRootPath 		= getStringParamValue("General", "Test root path");
			this.setupInstCommand	= getStringParamValue("General", "Setup install command");
			this.pythonInstallPath	= getStringParamValue("Python", "Python install path");
			this.optionalArguments	= getStringParamValue("Robot Framework", "Optional arguments");
			this.extension 			= getStringParamValue("Robot Framework", "Extension");
		}catch(CParamParsingException e){
			traceln((short) 1,"parsing error during initialization");
			execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Exception during initialize: "+e.getMessage()));
			//parsing error == mostly because a configuration is outdated (new parameters to fill)
			CUtils.showErrorMessage(null,"Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters.<br/>" +
					"This may happen when a launcher is updated and needs new or modified parameters.", "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>" +
							"(and of course select this new configuration)", 0);

			return new CReturnStatus((short) 2, execSteps);
		}

		//retrieve this additional parameter
		try{
			// Read separately so that a configuration without this parameter still initializes,
			// falling back to per-testcase mode.
			this.runType = getStringParamValue("Robot Framework", "Run type");
			traceln((short) 3,"runType="+this.runType);
		}catch(CParamParsingException e){
			traceln((short) 1,"No run type in the configuration: using default value \"Tests\"...");
			this.runType= "Tests";
		}

		//execute optional preset install command
		if(setupInstCommand!= null && setupInstCommand.trim().length()>0){
			//prepare a working directory for the RF command
			workingDir = new File(this.testRootPath);

			// The setup console file lives in the test root and is reset through
			// deleteAndTouchFile before the command runs.
			setupConsoleFile = new File(workingDir.getAbsolutePath()+"/setup_console.txt");
			CFileUtils.deleteAndTouchFile(setupConsoleFile);

			//run the command
			execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Setting up the environment with \""+setupInstCommand.trim()+"\"..."));
			// The trimmed command goes through quoteFilePath and runs with the test root as
			// working directory; its console output is attached to the session, not to any
			// testcase.
			CRunner runner = new CRunner("[INSTALL SETUP] ", CFileUtils.quoteFilePath(setupInstCommand.trim()), workingDir);
			runner.requestAction((short) 0, (short) -2, setupConsoleFile);

			//retrieve logs and send them back as some attachment files
			addSessionMessageAttachment(setupConsoleFile);

			// A fixed 2000 ms pause follows every setup command before initialize returns.
			CUtils.sleep(2000L);
		}

		// The setup command's outcome is not inspected; initialize returns 1 whenever the required
		// parameters were parsed.
		return new CReturnStatus((short) 1, execSteps);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	//preRun (prepare the run)
	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	public CReturnStatus preRun(int testId, String testPath, String thisTestName, Vector<CTestAttribute> testAttributes, String substituteCurrentTestName){
		traceln((short) 3,"preRun testId="+testId+" testPath="+testPath+" [" + thisTestName + "]...");

		Vector<CExecutionStep> 	execSteps = new Vector<CExecutionStep>();

		//the next run call will be the first testcase of this test
		firstTestcase 	= true;

		// Example: testRootPath "/t" with testPath "a/b" gives "/t/a/b/", and an empty testPath
		// gives "/t/".
		workingDir = new File(this.testRootPath+(testPath.length()>0?"/"+testPath:"")+"/");

		this.thisTestName = thisTestName;
		//check if we should change the current testcase name for something else (parameterTestcase case)
		if(substituteCurrentTestName!=null && substituteCurrentTestName.trim().length()>0){
			this.thisTestName = substituteCurrentTestName.trim();
			traceln((short) 3,"preRun final testName="+this.thisTestName);
		}


		/*
		 *  option: TESTS suite: execute the whole testsuite (pre run mode)
		 */
		if(this.runType.equals("Test suites")){
			//define a console output file and prepare it to receive output
			consoleFile = new File(workingDir.getAbsolutePath()+"/rf_console.txt");
			// In suite mode the four outputs have fixed names in the working directory and are
			// reset before the run; run later reads xmlOutputFile and attaches the others, so
			// these fields must stay untouched until the test's last run call.
			CFileUtils.deleteAndTouchFile(consoleFile);

			//define a log file and prepare it to receive output
			logFile = new File(workingDir.getAbsolutePath()+"/rf_log.html");
			CFileUtils.deleteAndTouchFile(logFile);

			//define a xml output file and prepare it to receive output
			xmlOutputFile = new File(workingDir.getAbsolutePath()+"/rf_output.xml");
			CFileUtils.deleteAndTouchFile(xmlOutputFile);

			//define a html report file and prepare it to receive output
			htmlReportFile = new File(workingDir.getAbsolutePath()+"/rf_report.html");
			CFileUtils.deleteAndTouchFile(htmlReportFile);


			//now run the whole testsuite
			execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "executing full testsuite "+this.thisTestName+"..."));
			// The whole suite runs once here. --suite selects it by thisTestName, and the script
			// path is workingDir plus thisTestName plus extension, e.g. "Login" and ".robot" give
			// ".../Login.robot". optionalArguments is inserted unquoted, so it can hold several
			// options.
			CRunner runner = new CRunner("["+testId+"] "+testPath+":"+this.thisTestName,
					CFileUtils.quoteFilePath(pythonInstallPath+"/"+PYTHON_INTERPRETER_EXE)+
					" -m robot.run "+
					"--suite "+CFileUtils.quoteFilePath(this.thisTestName)+" "+//the computed name for the testsuite
					"--outputdir "+CFileUtils.quoteFilePath(workingDir.getAbsolutePath())+" "+//file/path and name
					"--log "+CFileUtils.quoteFilePath(logFile.getAbsolutePath())+" "+//redirect all output into a log file
					"--output "+CFileUtils.quoteFilePath(xmlOutputFile.getAbsolutePath())+" "+//file/path and name
					"--report "+CFileUtils.quoteFilePath(htmlReportFile.getAbsolutePath())+" "+//file/path and name
					optionalArguments+" "+									//some more argument(s) at your convenience
					CFileUtils.quoteFilePath(workingDir.getAbsolutePath()+"/"+this.thisTestName+this.extension),//file name of the .robot file
					this.workingDir);
			//no timeout since the entire test suite file must be run
			runner.requestAction((short) 0, (short) -2, consoleFile);

			traceln((short) 3,"testsuite execution returned");

			return new CReturnStatus((short) 1, execSteps);
		}

		// Outside suite mode preRun only sets the directory and the names; nothing is executed
		// until run.
		return new CReturnStatus((short) 1, execSteps);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	//run (execute 1 testcase)
	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	public CReturnStatus run(int testId, String testPath, String testName, int runId, int currentTestcaseIndex, String thisTestcaseName, Vector<CTestcaseParam> testcaseParamsActualValues, String substituteCurrentTestcaseName){
		traceln((short) 3,"run testId="+testId+" testPath="+this.testRootPath+"/"+testPath+"/"+testName+" testcaseIndex="+currentTestcaseIndex+"...");

		Vector<CExecutionStep> 	execSteps = new Vector<CExecutionStep>();
		short branchResult;

		this.thisTestcaseName = thisTestcaseName;
		//check if we should change the current testcase name for something else (parameterTestcase case)
		if(substituteCurrentTestcaseName!=null && substituteCurrentTestcaseName.trim().length()>0){
			this.thisTestcaseName = substituteCurrentTestcaseName.trim();
			traceln((short) 3,"run final testcaseName="+this.thisTestcaseName);
		}


		/*
		 *  In case of a testSUITE, we need to extract infos for each testcase from the xml file produced during preRun
		 */
		if(this.runType.equals("Test suites")){
			//parse the result file
			execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "parsing xml file for results on "+this.thisTestcaseName+"..."));
			// Suite mode starts no process: the result is read from the XML that preRun produced,
			// by looking up this testcase's name.
			branchResult =  parseResultFile(xmlOutputFile, this.thisTestcaseName, execSteps);


			//send logs and results only for the first testcase (since the same .html/xml/.log files are used for the complete testsuite, it is irrelevant to send them again and again)
			if(firstTestcase){
				//retrieve output files and send them back as some attachment files
				addTestcaseMessageAttachment(consoleFile);
				//send the html report
				addTestcaseMessageAttachment(htmlReportFile);
				//send the html log
				addTestcaseMessageAttachment(logFile);
				//send the *_output.xml file
				File tmpFile0 = new File(System.getProperty("java.io.tmpdir")+"/"+xmlOutputFile.getName());
				// The output XML is copied into the system temp directory under the same name
				// before it is attached; a copy failure is only traced, and the temp file is
				// attached anyway.
				CFileUtils.deleteAndTouchFile(tmpFile0);
				try{
					CFileUtils.copyFiles(xmlOutputFile, tmpFile0, true);
				}catch(Exception e){
					traceln((short) 3,"output file copy exception: "+e);
				}
				addTestcaseMessageAttachment(tmpFile0);
				//send the testsuite-only test script
				File tsSuiteWithoutTaTestcaseFile = new File(workingDir.getAbsolutePath()+"/"+this.thisTestName+this.extension);
				// The script copy is named thisTestName plus extension in the temp directory, so
				// tests that share a name reuse the same temp file.
				File tmpFile1 = new File(System.getProperty("java.io.tmpdir")+"/"+this.thisTestName+this.extension);
				CFileUtils.deleteAndTouchFile(tmpFile1);
				try{
					CFileUtils.copyFiles(tsSuiteWithoutTaTestcaseFile, tmpFile1, true);
				}catch(Exception e){
					traceln((short) 3,".robot file copy exception: "+e);
				}
				addTestcaseMessageAttachment(tmpFile1);
				//send some aux files (report .html & logs .html zipped)
				if(htmlReportFile.exists() && logFile.exists()){
					// The zip is built only when both HTML outputs exist, and its fixed
					// temp-directory name is shared by every test.
					zippedReportAndLogFile =  new File(System.getProperty("java.io.tmpdir")+"/rf_report.html.zip");

					CZipWriter zipWriter = new CZipWriter(zippedReportAndLogFile.getAbsolutePath());
					//include only images, css, html, xml, txt and files named after the test
					zipWriter.setRegexFileNameToInclude("^(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2etxt)|(" +
							CTextUtils.escapeStringforRegex(thisTestName)+".*)$"  );
					// In the include pattern, \x2e is a regex escape for a literal dot, and the
					// test name is escaped so that characters such as '.' or '(' in it match
					// literally.
					zipWriter.zipFolder(workingDir.getAbsolutePath());
					zipWriter.closeZip();
					addTestcaseMessageAttachment(zippedReportAndLogFile);
				}

				// Cleared only after every attachment is queued, so later testcases of the same
				// suite skip them until the next preRun.
				firstTestcase = false;
			}

			// branchResult is 1 only when the XML marks this testcase PASS, and 2 otherwise.
			return new CReturnStatus(branchResult, execSteps);
		}


		/*
		 *  else, this is a TESTCASE-level run (no single testsuite run requested) : extract results from xml output
		 */
		//define a console output file and prepare it to receive output
		consoleFile = new File(workingDir.getAbsolutePath()+"/rf_console.txt");
		// In testcase mode the outputs are reset on every run call, so each testcase's files
		// replace the previous testcase's files in the working directory.
		CFileUtils.deleteAndTouchFile(consoleFile);

		//define a log file and prepare it to receive output
		logFile = new File(workingDir.getAbsolutePath()+"/rf_log.html");
		CFileUtils.deleteAndTouchFile(logFile);

		//define a xml output file and prepare it to receive output
		xmlOutputFile = new File(workingDir.getAbsolutePath()+"/rf_output.xml");
		CFileUtils.deleteAndTouchFile(xmlOutputFile);

		//define a html report file and prepare it to receive output
		htmlReportFile = new File(workingDir.getAbsolutePath()+"/rf_report.html");
		CFileUtils.deleteAndTouchFile(htmlReportFile);

		// Builds one --variable option per parameter, e.g. name "user" with value "bob" gives
		// --variable with "user:bob" passed through quoteFilePath; an empty vector adds nothing.
		StringBuffer paramsAndValues = new StringBuffer();
		//treat REAL testcase parameters here if any
		for(int i=0; i<testcaseParamsActualValues.size(); i++){
			CTestcaseParam param = testcaseParamsActualValues.get(i);
			String key = param.getName();
			String value = param.getStringValue();

			paramsAndValues.append("--variable "+CFileUtils.quoteFilePath(key+":"+value)+" ");
		}//end for testcase params...

		//execute the run
		execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "executing specific test "+this.thisTestcaseName+"..."));
		// Only the named testcase of the test's script is executed, through --test; the runner
		// label uses runId rather than testId.
		CRunner runner = new CRunner("["+runId+"] "+testPath+":"+thisTestName+":"+this.thisTestcaseName,
				CFileUtils.quoteFilePath(pythonInstallPath+"/"+PYTHON_INTERPRETER_EXE)+
				" -m robot.run "+
				paramsAndValues+
				"--test "+CFileUtils.quoteFilePath(this.thisTestcaseName)+" "+
				"--outputdir "+CFileUtils.quoteFilePath(workingDir.getAbsolutePath())+" "+//file/path and name
				"--log "+CFileUtils.quoteFilePath(logFile.getAbsolutePath())+" "+//redirect all output into a log file
				"--output "+CFileUtils.quoteFilePath(xmlOutputFile.getAbsolutePath())+" "+//file/path and name
				"--report "+CFileUtils.quoteFilePath(htmlReportFile.getAbsolutePath())+" "+//file/path and name
				optionalArguments+" "+									//some more argument(s) at your convenience
				CFileUtils.quoteFilePath(workingDir.getAbsolutePath()+"/"+this.thisTestName+this.extension),//file name of the .robot file
				this.workingDir);
		//launch and wait for output in console file
		runner.requestAction((short) 0, (short) -2, consoleFile);


		//parse the result file
		execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "parsing xml file for results on "+this.thisTestcaseName+"..."));
		// The XML just written by this run is parsed here, so the parse depends on the runner
		// having finished before requestAction returns.
		branchResult =  parseResultFile(xmlOutputFile, this.thisTestcaseName, execSteps);


		//retrieve output files and send them back as some attachment files
		addTestcaseMessageAttachment(consoleFile);
		//send the html report
		addTestcaseMessageAttachment(htmlReportFile);
		//send the html log
		addTestcaseMessageAttachment(logFile);
		//send the *_output.xml file
		File tmpFile0 = new File(System.getProperty("java.io.tmpdir")+"/"+xmlOutputFile.getName());
		// The same attachment sequence as the first testcase in suite mode, but repeated for every
		// testcase, because each run produced its own files.
		CFileUtils.deleteAndTouchFile(tmpFile0);
		try{
			CFileUtils.copyFiles(xmlOutputFile, tmpFile0, true);
		}catch(Exception e){
			traceln((short) 3,"output file copy exception: "+e);
		}
		addTestcaseMessageAttachment(tmpFile0);
		//send the testsuite-only test script
		File tsSuiteWithoutTaTestcaseFile = new File(workingDir.getAbsolutePath()+"/"+this.thisTestName+this.extension);
		File tmpFile1 = new File(System.getProperty("java.io.tmpdir")+"/"+this.thisTestName+this.extension);
		CFileUtils.deleteAndTouchFile(tmpFile1);
		try{
			CFileUtils.copyFiles(tsSuiteWithoutTaTestcaseFile, tmpFile1, true);
		}catch(Exception e){
			traceln((short) 3,".robot file copy exception: "+e);
		}
		addTestcaseMessageAttachment(tmpFile1);
		//send some aux files (report .html & logs .html zipped)
		if(htmlReportFile.exists() && logFile.exists()){
			// The zip is rebuilt from the working directory on every testcase, under the same temp
			// name used in suite mode.
			zippedReportAndLogFile =  new File(System.getProperty("java.io.tmpdir")+"/rf_report.html.zip");

			CZipWriter zipWriter = new CZipWriter(zippedReportAndLogFile.getAbsolutePath());
			//include only images, css, html, xml, txt and files named after the test
			zipWriter.setRegexFileNameToInclude("^(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2etxt)|(" +
					CTextUtils.escapeStringforRegex(thisTestName)+".*)$"  );
			zipWriter.zipFolder(workingDir.getAbsolutePath());
			zipWriter.closeZip();
			addTestcaseMessageAttachment(zippedReportAndLogFile);
		}

		return new CReturnStatus(branchResult, execSteps);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	//postRun
	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	public CReturnStatus postRun(int testId, String testPath, String testName){
		traceln((short) 3,"postRun testId="+testId+" testPath="+testPath+":"+testName+"...");

		Vector<CExecutionStep> 	execSteps = new Vector<CExecutionStep>();
		// postRun does no cleanup and always reports status 1.
		execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "postRun: succeeded"));
		return new CReturnStatus((short) 1, execSteps);
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	//terminate
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	public CReturnStatus terminate(){
		Vector<CExecutionStep> 	execSteps = new Vector<CExecutionStep>();

		execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Terminate"));

		// terminate likewise releases nothing and always reports status 1.
		return new CReturnStatus((short) 1, execSteps);
	}




	/*
	 * canScanPhysicalTests
	 */
	public boolean canScanPhysicalTests(){
		return true;
	}


	/*
	 * scanPhysicalTests
	 */
	public Vector<CScannedTest>  scanPhysicalTests(){

		Vector<CScannedTest> tests = new Vector<CScannedTest>();

		// Scan the test root folder for physical tests
		File baseDir = new File(CFileUtils.getFilePathWithValidSeparator(this.testRootPath));
		// A missing or non-directory root gives an empty vector instead of an error.
		if (baseDir == null || !baseDir.exists() || !baseDir.isDirectory()){
			traceln((short) 1,"Test root path does not exist or is not a directory!");
			return tests;
		}

		// The dots are stripped from extension and one escaped dot is put back: ".robot" gives
		// "^.*\x2erobot$", which matches "Login.robot" but not "Login.robot.bak". Files directly
		// in the root get an empty prefix.
		recursivelyScanFolderForTests(tests, baseDir,"^.*$", "^.*\\x2e"+this.extension.replaceAll("\\x2e", "")+"$", true, "/" , "");

		return tests;
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------
	// recursivelyScanFolderForTests
	//---------------------------------------------------------------------------------------------------------------------------------------------
	public void recursivelyScanFolderForTests(Vector<CScannedTest> tests, File dir, String dirPattern, String filePattern, boolean removeExtension,
		String filePathSeparator, String classnamePrefix){

		//1) if dir is ok
		if(dir.isDirectory()){

			System.out.println("DIRECTORY: "+ dir +"\"");

			//2)retrieve each file inside of it
			File[] files = dir.listFiles();

			if(files != null){

				//3) extract the files + call recursively for dirs inside of it + consider its package ref
				System.out.println("contains " + files.length + " files");
				// Entries are visited in listFiles order, which Java does not guarantee, so the
				// order of scanned tests can differ between platforms.
				for(int i=0; i<files.length; i++){

					File file = files[i];

					//if it is a dir
					if(file.isDirectory()){
						// The subfolder path becomes the prefix: root/a/b/x.robot is recorded with
						// prefix "a/b", joined by filePathSeparator.
						recursivelyScanFolderForTests(tests, file, dirPattern, filePattern, removeExtension, filePathSeparator,
								classnamePrefix.trim().length()>0?classnamePrefix+filePathSeparator+file.getName():file.getName());
					}

					//if it is a file
					else{
						System.out.println("   FILE: "+ file+"\"");
						//4) check if it matches the pattern
						if(Pattern.matches(filePattern, file.getName())){

							// With removeExtension the name comes from CFileUtils.getBasename, so
							// "Login.robot" is recorded without its extension.
							String testBasename = file.getName();
							if(removeExtension)
								testBasename = CFileUtils.getBasename(file);

							// The duplicate check relies on CScannedTest's equals; when a test is
							// already declared, the file is neither read nor added again.
							CScannedTest test = new CScannedTest(testBasename, classnamePrefix);
							System.out.println("      > found test \""+ classnamePrefix + " : "+testBasename+"\"");

							//check if this test is not already declared
							if(!tests.contains(test)){

								//now we need to scan testcases of this test script
								int foundindex=1;
								// Section headers must match whole lines exactly. After "*** Test
								// Cases ***", every non-blank, non-comment line starting in column 0
								// is a testcase name until another section header, and indented
								// lines are its steps. Reading stops at
								// "*** Keywords ***", and testcases are numbered from 1 in file
								// order.
								boolean testcasesTagFounds = false;
								try {
									BufferedReader reader = new BufferedReader(new FileReader(file));
									String line = "";
									System.out.println("          Reading file for testcases...");
									//scan the file testcases
									while ((line = reader.readLine()) != null)
									{
										//beginning test cases section
										if(line.equals("*** Test Cases ***")){
											testcasesTagFounds = true;
										}
										//end test cases section
										else if(line.equals("*** Keywords ***")){
											testcasesTagFounds = false;
											break;
										}
										//any other section header ends the test cases section
										else if(line.startsWith("*")){
											testcasesTagFounds = false;
										}
										//parse test cases section
										else if(testcasesTagFounds && line.trim().length()>0 && line.charAt(0) != ' ' && line.charAt(0) != '\t' && line.charAt(0) != '#'){
											System.out.println("          + found testcase \""+foundindex+" : "+line.trim()+"\"");
											test.addScannedTestcase(foundindex++, line.trim());
										}
									}

									reader.close();
								} catch (Exception e) {
									// A read error is only printed; the test is still added with
									// the testcases found before the error.
									e.printStackTrace();
								}

								tests.add(test);
							}
						}
					}//end file parsing...
				}//end for files...
			}//end found files...
		}//is dir...
	}//end recursivelyScanFolderForTests ...

	/*
	 * indentation prefix for a given nesting level (currently always empty)
	 */
	private String getTabulation(int size){
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<size; i++){
		}
		return buf.toString();
	}

	/**
	 * Maps result codes to two-character labels: 3 and 8 both give "I ", and 6 as well as any
	 * unlisted code give "U ".
	 */
	public static String resultToUserString(int result){
		if(result == 2)
			return "F ";
		if(result == 1)
			return "S ";
		if(result == 3)
			return "I ";
		if(result == 0)
			return "NE";
		if(result == 4)
			return "NA";
		if(result == 6)
			return "U ";
		if(result == 8)
			return "I ";
		return "U ";
	}

	/**
	 * builds an XPath string literal for the given value, whatever quotes it contains
	 */
	private static String toXPathLiteral(String value){
		// Chooses quotes the value does not contain: "O'Brien" becomes "O'Brien" in double quotes.
		// A null value is turned into the text "null".
		String text = String.valueOf(value);
		if(text.indexOf('\'') < 0)
			return "'"+text+"'";
		if(text.indexOf('"') < 0)
			return "\""+text+"\"";
		// When both quote kinds occur, the single quotes are split out: a'b"c becomes
		// concat('a',"'",'b"c').
		return "concat('"+text.replace("'", "',\"'\",'")+"')";
	}

	/**
	 * parseResultFile
	 */
	private short parseResultFile(File file, String testcaseName, Vector<CExecutionStep> execSteps){
		//check if the file exists
		if(!file.exists()){
			// A missing result file fails the testcase with result 2 and a step carrying the same
			// code.
			traceln((short) 1,"Result file not found!");
			//send an execution step to the server
			execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "run: result file not found!"));
			return 2;
		}
		execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "run: result file found"));


		//now extract the testcase results from the report .xml file
		String xPathExpression = "//test[@name="+toXPathLiteral(testcaseName)+"]";
		// Matches a test element with exactly this name at any depth of the XML document.
		Node test = CXmlDocumentFactory.getNodeFromXPath(CXmlDocumentFactory.createXMLDoc(file), xPathExpression);

		if(test == null){
			//send an execution step to the server
			execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "run: testcase name not found in result file (probably a typo in the XStudio testcase name"));
			// An unknown testcase name also gives 2, but its explanatory step is added with code
			// 8.
			return 2;
		}

		//extract the status node and retrieve the returning result
		this.recursivelyParseKeywords(test, execSteps, -1);
		// The keyword walk only adds steps; its returned code is discarded. The verdict comes only
		// from the test's own status attribute: "PASS" gives 1 and anything else gives 2.
		String value = CXmlDocumentFactory.getNodeStringValueFromXPath(test, "status/@status");
		if(value.equals("PASS"))
			return 1;
		return 2;
	}

	/**
	 * private recursive call
	 */
	private short  recursivelyParseKeywords(Node node, Vector<CExecutionStep> execSteps, int level){
		System.err.println("- - - recursive");
		// Walks the direct children in document order. branchResultCode drops to 2 when any kw in
		// this subtree has a status other than PASS or INFO.
		short branchResultCode=1;
		//search for KW nodes inside this file
		NodeList testChilds = node.getChildNodes();
		System.err.println("- - -      nb childs = "+testChilds.getLength());
		for(int i=0; i<testChilds.getLength(); i++){
			Node kwNode = testChilds.item(i);
			System.err.println("- - -         > child"+i+"="+kwNode.getNodeName());
			//is this child a "KW"
			if(kwNode.getNodeName().equals("kw")){
				String message = "";
				//retrieve the attribute
				String kwName = kwNode.getAttributes().getNamedItem("name").getNodeValue();

				System.err.println("+++ kw: "+kwName);
				//retrieve the result code (status message)
				String status = "INFO";
				String time = "";

				NodeList subkws = kwNode.getChildNodes();
				for(int j=0; j<subkws.getLength(); j++){
					Node subkw = subkws.item(j);
					//status node
					if(subkw.getNodeName().equals("status")){
						System.err.println("    > status");
						try{
							status = subkw.getAttributes().getNamedItem("status").getNodeValue();
							time = subkw.getAttributes().getNamedItem("endtime").getNodeValue();
						}catch(Exception e){
							//nothing
						}
					}
					//msg node
					else if(subkw.getNodeName().equals("msg")){
						// If a kw has several msg children, the last one's text is used in the
						// step, but every non-blank one is scanned for images.
						System.err.println("    > msg1");
						if(subkw.getFirstChild() != null)
							message = subkw.getFirstChild().getNodeValue();
						else
							message = subkw.getNodeValue();
						if(message == null || message.trim().length() == 0)
							message = "";
						else//try to extract a <img>
							this.parseMsgNode(message, execSteps, level);
					}
				}

				// The step is added before recursing, so a keyword always comes before its nested
				// keywords; its time is the keyword's endtime.
				if(status.equals("PASS")){
					System.err.println("    * pass");
					execSteps.add(new CExecutionStep(time, (short) 1,  getTabulation(level)+"[b][SUCCESS][/b] "+kwName+" {[i]"+message+"[/i]}"));
				}else if(status.equals("INFO")){
					System.err.println("    * info");
					execSteps.add(new CExecutionStep(time, (short) 8, getTabulation(level)+"[b][INFO][/b] "+kwName+" {[i]"+message+"[/i]}"));
				}else{
					System.err.println("    * else");
					execSteps.add(new CExecutionStep(time, (short) 2, getTabulation(level)+"[b][FAILURE][/b] "+kwName+" {[i]"+message+"[/i]}"));
					branchResultCode = 2;

				}

				// Nesting depth is tracked in level: the test's own children are at 0, because
				// parseResultFile starts at -1.
				short recursiveResultCode = recursivelyParseKeywords(kwNode, execSteps, level+1);
				if(recursiveResultCode == 2)
					branchResultCode = 2;

			}
			//is this child a "DOC"
			else if(kwNode.getNodeName().equals("doc")){
				//we don't parse this particular node yet
			}
			//is it a MESSAGE?
			else if(kwNode.getNodeName().equals("msg")){
				String message = "";
				String time = "";

				// msg nodes reached here produce no step of their own; they are only scanned for
				// images.
				System.err.println("    > msg2");
				if(kwNode.getFirstChild() != null)
					message = kwNode.getFirstChild().getNodeValue();
				else
					message = kwNode.getNodeValue();
				if(message == null || message.trim().length() == 0)
					message = "";
				else//try to extract a <img>
					this.parseMsgNode(message, execSteps, level);
			}
			//is it a ARGUMENTS ?
			else if(kwNode.getNodeName().equals("arguments")){
				//retrieve arguments
				NodeList arguments = CXmlDocumentFactory.getNodeObjListFromXPath(kwNode, "arg");
				// Each arg becomes an INFO-level step stamped with the current time, not with the
				// keyword's time.
				int nbArgs =arguments.getLength();
				if(nbArgs>0){
					//send one step per argument
					for(int k=0; k<nbArgs; k++){
						Node argNode = arguments.item(k);
						String argStringValue = CXmlDocumentFactory.getNodeTextOrCDataContent(argNode);

						execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, getTabulation(level)+"- "+argStringValue));
					}
				}
			}
		}
		return branchResultCode;
	}

/**
 * Scans a message for every `<img src="` occurrence and resolves the quoted path against
 * workingDir. Each existing file is attached, and a step is added that embeds it as OTF_ followed
 * by the file name.
 */
private void parseMsgNode(String msgTxt, Vector<CExecutionStep> execSteps, int level){
		//manage <img tags
		//    - - - -   GIF
		//gif test1: <a href="./WHAT.png"><img src="./WHAT.png" width="800px"/></a>
		//gif test2: <img src="./mixte.gif"/>
		//    - - - -   BMP (does not exist)
		//bmp test1: <a href="images/data.bmp"><img src="images/data.bmp" width="800px"/></a>
		//bmp test2: <img src="./data.bmp"/>
		//    - - - -   PNG
		//png test1: <a href="dataaaa.png"><img src="dataaaa.png" width="800px"/></a>
		//png test1: <a href="data.png"><img src="data.png" width="800px"/></a>
		//png test2: <img src="data.png"/>
		int currentMessageIndex = msgTxt.indexOf("<img src=\"");
		while(currentMessageIndex >= 0){
			//retrieve link address
			String embeddedImagePath = msgTxt.substring(currentMessageIndex+10, msgTxt.indexOf("\"", currentMessageIndex+12));
			System.err.println("... ===> embeddedImagePath = "+embeddedImagePath);
			System.err.println("... ===> workingDir = "+workingDir);
			//retrieve local image file path
			File screenshot = new File(workingDir.getAbsoluteFile()+"/"+embeddedImagePath);

			// A missing image is only logged and does not change any result.
			if(screenshot != null && screenshot.exists() && screenshot.isFile()){
				//send the screenshot as an attachment
				addTestcaseMessageAttachment(screenshot);

				//send a msg related to this screenshot
				execSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, getTabulation(level)+"- screenshot: [img]OTF_"+screenshot.getName()+"[/img]"));
			}else{
				System.err.println("... ===> image "+screenshot.getAbsolutePath()+" not found!");
			}

			//move to the next <img tag
			currentMessageIndex = msgTxt.indexOf("<img src=\"", currentMessageIndex+1);
		}
	}


	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	//static test launch methods
	//-----------------------------------------------------------------------------------------------------------------------------------------------------
	public static void main (String[] args){
		Vector<CScannedTest> tests = new Vector<CScannedTest>();

		// Sets directly the three fields that scanPhysicalTests reads, so the scan runs without
		// initialize or any configuration.
		CLauncherImpl testInstance = new CLauncherImpl();

		testInstance.workingDir = new File("C:/_Y_/XStudio/src/com/zenrano/xlauncher/robot_framework_v2");
		testInstance.testRootPath="C:/_Y_/XStudio/src/com/zenrano/xlauncher/robot_framework_v2/sample/tests";
		testInstance.extension=".robot";

		tests = testInstance.scanPhysicalTests();
	}
}//end CLauncherImpl class
