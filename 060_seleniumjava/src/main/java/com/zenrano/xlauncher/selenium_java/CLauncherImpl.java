/*
 * Runs Java Selenium tests as a launcher for JUnit 3, JUnit 4 or TestNG. initialize reads the
 * configuration, builds a java command prefix (interpreter, classpath and runner class) for the
 * chosen framework, and starts a Selenium server as a separate process. Each run call starts one
 * test class with that prefix and captures its output in a trace file. It attaches the trace and
 * any files in the attachments folder, then turns the JUnit console output or the TestNG XML
 * report into execution steps. The fields set in initialize and run are read by the parsers and by
 * terminate, so initialize has to be called first; terminate kills the server process.
 */
package com.zenrano.xlauncher.selenium_java;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CLauncherImpl extends CLauncher implements IConstantsResults
{
	/**
	 * Prefix handed to the base class for this launcher's trace lines.
	 */
	static final String TRACE_HEADER = "{selenium java }  ";
	/**
	 * A relative name, so the server trace lands in the process's current directory, which
	 * initialize logs before creating the file.
	 */
	static final String TRACE_SERVER_FILE_NAME = "selenium_server_traces.txt";
	
	/**
	 * Codes held in framework; JUnit 3 and JUnit 4 share the JUnit code and differ only in the
	 * runner class built into interpreter. The default 0 matches neither code.
	 */
	static final short JUNIT_FRAMEWORK = (short)1;
	static final short TESTNG_FRAMEWORK = (short)2;

	// configuration & parameters
	private String testRootPath, additionalClasspath, javaInstallPath, seleniumServerJarPath, seleniumServerOptions,
		javaClientDriverJarPath, executionFramework, junitJarPath, testngJarPath, attachmentsPath;
	/**
	 * Stays 0 when the configured framework name matches no known one, and run then fails every
	 * test with "Undetermined execution framework".
	 */
	private short framework;
	/**
	 * Command prefix built once in initialize, quoted java path, -classpath and runner class,
	 * ending in a space so run can append the test class name.
	 */
	private String interpreter;

	// runtimes
	private File workingDir;
	/**
	 * seleniumTraceFile is recreated for each run and read back by parseJUnitResultFile, so that
	 * parser depends on run having set it.
	 */
	private File seleniumServerTraceFile, seleniumTraceFile;
	/**
	 * Created in initialize and killed in terminate.
	 */
	private CRunner seleniumServer = null;
	
	private static final String JUNIT3_RUNNER_CLASS = "junit.textui.TestRunner";
	private static final String JUNIT4_RUNNER_CLASS = "org.junit.runner.JUnitCore";
	private static final String TESTNG_RUNNER_CLASS = "org.testng.TestNG";
	private static final String JAVA_INTERPRETER_EXE = CUtils.getExecutableName("java");
	private static final char CLASSPATH_DELIMITER = CUtils.getClasspathDelimiterChar();

	
	// CONSTRUCTORS
	public CLauncherImpl()
	{
		super(TRACE_HEADER);
	}
	
	// public methods
	
	// /////////////////////////////////////////////////////////////////////////
	public CReturnStatus initialize(
			int sutId,
			String sutName,
			String sutTechVersion)
	{
		// Reads the configuration and starts the Selenium server; a missing parameter aborts with
		// status 2 before any process is launched.
		setSutDetails(sutId, sutName, sutTechVersion);

		traceln((short)3, "launcher executing in "+ CUtils.getCurrentLocation()+ "...");
		
		printConfiguration();

		Vector<CExecutionStep> results = new Vector<CExecutionStep>();
		
		try {
			testRootPath = getStringParamValue("General", "Test root path");
			additionalClasspath = getStringParamValue("General", "Additional classpath");

			javaInstallPath = getStringParamValue("Selenium - Java", "Java install path");
			seleniumServerJarPath= getStringParamValue("Selenium - Java", "Server JAR path");
			javaClientDriverJarPath = getStringParamValue("Selenium - Java", "Java client driver JAR path");
			seleniumServerOptions = getStringParamValue("Selenium - Java", "Server options");
			
			executionFramework = getStringParamValue("Selenium - Java", "Execution framework");
			// The name must match "JUnit3", "JUnit4" or "TestNG" exactly, case included. Any other
			// value leaves both framework and interpreter unset.
			if (executionFramework.equals("JUnit3"))
			{
				framework = JUNIT_FRAMEWORK;
				junitJarPath = getStringParamValue("JUnit", "JUnit jar path");
				// The classpath is the framework jar, then the server jar, the additional
				// classpath, the client driver jar and the test root, joined with the platform
				// delimiter and quoted as a single argument.
				interpreter = CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) + " -classpath " +
				CFileUtils.quoteFilePath(junitJarPath + CLASSPATH_DELIMITER + seleniumServerJarPath + 
						CLASSPATH_DELIMITER + additionalClasspath + CLASSPATH_DELIMITER + 
						javaClientDriverJarPath + CLASSPATH_DELIMITER + testRootPath) +
						" " + JUNIT3_RUNNER_CLASS + " ";
			}
			else if (executionFramework.equals("JUnit4"))
			{
				framework = JUNIT_FRAMEWORK;
				junitJarPath = getStringParamValue("JUnit", "JUnit jar path");
				interpreter = CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) + " -classpath " +
				CFileUtils.quoteFilePath(junitJarPath + CLASSPATH_DELIMITER + seleniumServerJarPath + 
						CLASSPATH_DELIMITER + additionalClasspath + CLASSPATH_DELIMITER + 
						javaClientDriverJarPath + CLASSPATH_DELIMITER + testRootPath) +
						" " + JUNIT4_RUNNER_CLASS + " ";
			}
			else if (executionFramework.equals("TestNG"))
			{
				framework = TESTNG_FRAMEWORK;
				testngJarPath = getStringParamValue("TestNG", "TestNG jar path");
				interpreter = CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) + " -classpath " +
				CFileUtils.quoteFilePath(testngJarPath + CLASSPATH_DELIMITER + seleniumServerJarPath + 
						CLASSPATH_DELIMITER + additionalClasspath + CLASSPATH_DELIMITER + 
						javaClientDriverJarPath + CLASSPATH_DELIMITER + testRootPath) +
						" " + TESTNG_RUNNER_CLASS + " ";	
				
			}

			// Read after the framework block, so a missing framework parameter also stops this
			// line and the server launch from running.
			attachmentsPath = getStringParamValue("Attachments", "Additional attachments path");
		} catch (CParamParsingException e) {
			traceln((short)1, "parsing error during initialization");
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
					"Exception during initialize: " + e.getMessage()));
			// Besides the returned failure step, the user sees a dialog asking for a new
			// configuration.
			CUtils.showErrorMessage(null,
					"Error: Outdated configuration",
					"At least one launcher is requiring some missing configuration parameters.<br/>"+
					"This may happen when a launcher is updated and needs new or modified parameters.",
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>"+
					"(and of course select this new configuration)", 0);
			return new CReturnStatus((short)2, results);
		}

		traceln((short)1, "Destination folder "+ TRACE_SERVER_FILE_NAME + ": \"" +new File(".") + "\"");
		seleniumServerTraceFile = new File(TRACE_SERVER_FILE_NAME);
		CFileUtils.deleteAndTouchFile(seleniumServerTraceFile);
		// The server command is the same java executable with -jar and the configured server
		// options appended unquoted, so several options can be passed in one string.
		seleniumServer = new CRunner("[Selenium Server] ", CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) +
				" -jar " + CFileUtils.quoteFilePath(seleniumServerJarPath) + " " + seleniumServerOptions, workingDir);
		
		// Only a return of 1 counts as a successful launch; any other value only adds a failure
		// step.
		if (seleniumServer.requestAction((short)0, (short)-1, seleniumServerTraceFile) == 1)
		{
			results.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1,
					"initialize: selenium server successfully launched!"));
			traceln((short)3, "selenium server launched successfully");
		}
		else
		{
			results.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
					"initialize: couldn't run selenium server! Maybe a server is already running"));
			traceln((short)1, "couldn't run selenium server!");
		}
		// Waits seven seconds in both cases. initialize then reports status 1 even when the launch
		// failed, and the failure shows only as a step.
		CUtils.sleep(7000L);
				
		return new CReturnStatus((short)1, results);
	}
	
	
	//	/////////////////////////////////////////////////////////////////////////
	public CReturnStatus preRun(
			int testId, 
			String testPath,
			String testName,
			Vector<CTestAttribute> testAttributes,
			String apiKey)
	{
		// Does no preparation; it only traces the call and reports success.
		traceln((short)3, "preRun testId="+testId
			+ " testPath="+ testPath +" [" + testName + "]...");

		Vector<CExecutionStep> results = new Vector<CExecutionStep>();
		
		return new CReturnStatus((short)1, results);
		
	}
	
	
	//	/////////////////////////////////////////////////////////////////////////
	public CReturnStatus run(
			int testId,
			String testPath,
			String testName,
			int resultHandle,
			int testcaseType,
			String language,
			Vector<CTestcaseParam> dynamicParameters,
			String note)
	{		
		traceln((short)3, "run testId="+testId + " testPath="+testRootPath + "/"+testPath+"/"+ testName+
			" testcaseIndex="+testcaseType + "...");
		
		Vector<CExecutionStep> results = new Vector<CExecutionStep>();
		
		
		// The working directory and trace file are reset on each run, so the parsers always read
		// this test's output.
		workingDir = new File(testRootPath);
		// Example: testPath "pkg" gives testRootPath/pkg/selenium_java_traces.txt, and an empty
		// testPath puts the file directly under testRootPath.
		seleniumTraceFile = new File(testRootPath + "/" + (testPath.length()>0 ? testPath+"/" : "")+  "selenium_java_traces.txt");
		CFileUtils.deleteAndTouchFile(seleniumTraceFile);

		// Clean attachments folder before executing
		if (attachmentsPath.length() > 0)
		{
			File f1 = new File(attachmentsPath);
			if (f1.exists() && f1.isDirectory())
			{
				String[] list = f1.list();
				for (int i=0; i < list.length; i++)
				{
					if (!CFileUtils.deleteFile(new File(f1, list[i])))
						traceln((short)1, "Could not delete file "+ new File(f1, list[i]) + "...");
				}
			}
		}
		
		short result;
		CRunner seleniumTest = null;
		
		if (framework == JUNIT_FRAMEWORK)
		{
			// The class argument is testPath and testName joined by a dot, e.g. "pkg" and
			// "LoginTest" give "pkg.LoginTest". With an empty testPath it is just "LoginTest".
			seleniumTest = new CRunner("[" + testId + "] " + testPath +"."+ testName, interpreter.toString() + 
					" " + (testPath.length() > 0 ? testPath +"." : "") + testName, workingDir);
			result = seleniumTest.requestAction((short)0, (short)-2, seleniumTraceFile);
		}
		else if(framework == TESTNG_FRAMEWORK)
		{
			seleniumTest = new CRunner("[" + testId + "] " + testPath +"."+ testName, interpreter.toString() + 
					" -testclass " + (testPath.length() > 0 ? testPath +"." : "") +testName, workingDir);
			result = seleniumTest.requestAction((short)0, (short)-2, seleniumTraceFile);
			// TestNG writes its reports under test-output in the test root, which is also the
			// working directory of the test process.
			addTestcaseMessageAttachment(new File(testRootPath+"/test-output/emailable-report.html"));
			addTestcaseMessageAttachment(new File(testRootPath+"/test-output/index.html"));
			addTestcaseMessageAttachment(new File(testRootPath+"/test-output/testng-results.xml"));
		}
		else
		{
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
					"Undetermined execution framework"));
			return new CReturnStatus((short)2, results);
		}
		// The trace is attached before the outcome is judged, so it is kept for both passing and
		// failing runs.
		if(seleniumTraceFile.exists())
			addTestcaseMessageAttachment(seleniumTraceFile);
		
		// add each attachment file
		if (attachmentsPath.length() > 0)
		{
			File f1 = new File(attachmentsPath);
			if (f1.exists() && f1.isDirectory())
			{
				String[] list = f1.list();
				for (int i=0; i < list.length; i++)
				{
					addTestcaseMessageAttachment(new File(f1, list[i]));
				}
			}
		}
		
		// A return of 2 from the test process is treated as failure. The output is still parsed
		// for detail steps, but the parser's status is ignored and 2 is returned.
		if(result == 2)
		{
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
					"execution process failed"));
			if (framework == JUNIT_FRAMEWORK)
			{
				parseJUnitResultFile(results);
			}
			else if(framework == TESTNG_FRAMEWORK)
			{
				parseTestNGResultFile(results);
			}
			
			return new CReturnStatus((short)2, results);	
		}
		else
		{
			// Otherwise the parsed output alone decides the final status.
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1,
					"execution process succeeded"));
			
			if (framework == JUNIT_FRAMEWORK)
			{
				return parseJUnitResultFile(results);
			}
			else if(framework == TESTNG_FRAMEWORK)
			{
				return parseTestNGResultFile(results);	
			}
			else
				return new CReturnStatus((short)2, results);
		}

	}
	
	// /////////////////////////////////////////////////////////////////////////
	public CReturnStatus postRun(
			int testId,
			String testPath, String testName)
	{
		// Does no cleanup; it always records a success step.
		traceln((short)3, "postRun testId="+testId + " testPath="+testPath+":"+testName+ "...");		
		Vector<CExecutionStep> results = new Vector<CExecutionStep>();
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1,
					"postRun: succeeded"));
		
		return new CReturnStatus((short)1, results);
	}

	// /////////////////////////////////////////////////////////////////////////
	public CReturnStatus terminate()
	{		
		traceln((short)3, "terminate killing selenium server...");
		// Stops the server process started in initialize.
		seleniumServer.killProcess();
		
		Vector<CExecutionStep> results = new Vector<CExecutionStep>();
		results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1,
				"Terminate"));
		return new CReturnStatus((short)1, results);
	}


	// /////////////////////////////////////////////////////////////////////////
	@Override
	public boolean canScanPhysicalTests()
	{
		return true;
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public Vector<CScannedTest> scanPhysicalTests()
	{
		Vector<CScannedTest> scannedTests = new Vector<CScannedTest>();
		
		// get test root path from configuration
		File seleniumTestRootDir = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
		
		if (seleniumTestRootDir != null && seleniumTestRootDir.exists() && seleniumTestRootDir.isDirectory())
		{
			// scan recursively for compiled test classes
			recursivelyScanFolderForTests(scannedTests, seleniumTestRootDir,"^.*$",  "^.*\\x2eclass$", true, ".", "");
			
		}
		else
			traceln((short)1, "Test root path does not exist or is not a directory!");
		return scannedTests;
	}
	
	// private methods
	
	// /////////////////////////////////////////////////////////////////////////
	private CReturnStatus parseJUnitResultFile(Vector<CExecutionStep> results){
		
		// Reads the console output the JUnit runner wrote to seleniumTraceFile and maps known line
		// shapes to steps.
		if (!seleniumTraceFile.exists())
		{
			traceln((short)1, "Result file not found!");
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
					"run: result file not found!"));
			return new CReturnStatus((short)2, results);		
		}
		else{
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1,
					"run: result file found"));
			// Becomes 2 when any error marker appears and otherwise stays 1, so output with no
			// recognised lines still counts as success.
			int runtimeStatus = 1;
			int currentFailureId = 1;
			FileInputStream fis = null;
			
			try{
			
			fis = new FileInputStream(seleniumTraceFile);
			
			BufferedReader inputFileReader = new BufferedReader(new InputStreamReader (fis));
			String line;
			while ((line = inputFileReader.readLine()) != null)
			{
				line = line.trim();
				// Echoes each trimmed line to standard output while parsing.
				System.out.println(">"+line);
				
				// Version, timing and run-count lines are recorded with step status 6. They do not
				// change runtimeStatus.
				if(line.startsWith("JUnit version ")){
					// version of JUnit
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)6,
							line));					
				}
				else if(line.startsWith("Could not find class")){
					// An unexpected error has occurred !
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
							line));
					runtimeStatus = 2;
				}
				else if(line.startsWith("Exception in thread \"main\"")){
					// An unexpected error has occurred !
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
							line));
					runtimeStatus = 2;
				}
				else if(line.startsWith("Time: ")){
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)6,
							line));
				}
				else if( (line.startsWith("There was") && line.endsWith("failure:")) || (line.startsWith("There were") && line.endsWith("failures:")) ){
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
							(line)));
					runtimeStatus = 2;
				}
				else if(line.startsWith(currentFailureId+")")){
					runtimeStatus = 2;
					// The extra 1 skips the space after the closing parenthesis.
					String failure = line.substring((currentFailureId+")").length() + 1 , line.length());
					// Reads the next line, so the failure step also carries the message printed
					// below the test name. That line is not checked against the other patterns.
					line = inputFileReader.readLine();
					if (null != line){
						failure += line;
					}
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
							failure));
					currentFailureId++;
				}
				else if(line.startsWith("OK ")){
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1,
							line));				
				}
				else if(line.startsWith("Tests run")){
					results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)6,
							line));				
				}
			}
			
			inputFileReader.close();
			fis.close();
			}
			catch(Exception e)
			{
				// Any read error marks the run as failed, but the steps gathered before the error
				// are kept.
				traceln((short)1, "exception whle parsing the result file: "+ e);
				results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
						"Exception while parsing the result file: " + e));
				runtimeStatus = 2;
			}
			finally
			{
				// Closes the stream again in case the read loop stopped before the close calls.
				if (fis != null)
				{
					try { fis.close(); } catch (Exception e) {}
				}
			}
			
			
			switch (runtimeStatus)
			{
			case 2:
				return new CReturnStatus((short)2, results);
			default:
				return new CReturnStatus((short)1, results);
			}
			
		}
		
	}
	private CReturnStatus parseTestNGResultFile(Vector<CExecutionStep> results){
		
		// Reads the TestNG results report from the test-output folder of the test root.
		File seleniumTestOutputDir = new File(testRootPath+"/test-output/testng-results.xml");
		
		// A file of one byte or less is treated as missing, which is reported as a probable crash.
		if (!seleniumTestOutputDir.exists() || seleniumTestOutputDir.length() <= 1L)
		{
			traceln((short)1, "Result file not found!");
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
					"selenium probably crashed!"));
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)2,
					"run: report not found!"));
			return new CReturnStatus((short)2, results);		
		}
		else
		{			
			results.add (new CExecutionStep(CCalendarUtils.getCurrentTime(), (short)1,
					"run: result file found"));
			Node n = CXmlDocumentFactory.createXMLDoc(seleniumTestOutputDir).getFirstChild();
			int NUM_SKIPPED,NUM_FAILED,NUM_PASSED;
			
			try {
				// Each count comes from an XPath count() over all test-method elements with the
				// given status, read as an integer.
				NUM_SKIPPED = CXmlDocumentFactory.getNodeIntegerValueFromXPath(n, "count(//test-method[@status='SKIP'])");
				NUM_FAILED = CXmlDocumentFactory.getNodeIntegerValueFromXPath(n, "count(//test-method[@status='FAIL'])");
				NUM_PASSED = CXmlDocumentFactory.getNodeIntegerValueFromXPath(n, "count(//test-method[@status='PASS'])");
			} catch (NumberFormatException e) {
				traceln((short)1, "result file parsing failed !");
				// On a number format error the result is 2, with only the "result file found" step
				// added by this method.
				return new CReturnStatus((short)2, results);		
			}
			
			// Example outcomes: 3 passed with nothing failed or skipped gives 1; 0 passed, 0
			// failed and 2 skipped gives 0, as does a report with no test methods; 3 passed and 1
			// skipped gives 2, as does any failure.
			int runtimeStatus = 2;
			if (NUM_FAILED == 0 && NUM_SKIPPED == 0 && NUM_PASSED > 0)
				runtimeStatus = 1;
			else if (NUM_FAILED == 0 && NUM_PASSED == 0)
				runtimeStatus = 0;
			
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(n, "//test-method");
			
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node currentNode = nodes.item(i);
				// The status, started-at, name and duration-ms attributes are read from each
				// test-method element.
				String status =  currentNode.getAttributes().getNamedItem("status").getNodeValue();
				String started_at = currentNode.getAttributes().getNamedItem("started-at").getNodeValue();
				String name = currentNode.getAttributes().getNamedItem("name").getNodeValue();
				String duration = currentNode.getAttributes().getNamedItem("duration-ms").getNodeValue();
				
				// Exception class and message are looked up relative to the current test-method
				// node and used only in FAIL steps.
				String[] fields = new String[] {CXmlDocumentFactory.getNodeStringValueFromXPath(currentNode, "exception/@class") ,
						CXmlDocumentFactory.getNodeStringValueFromXPath(currentNode, "exception/message")};   
				
				if(status.equalsIgnoreCase("PASS"))
				{
					// Each step uses the method's started-at time instead of the current time.
					results.add (new CExecutionStep(started_at, (short)1, name+" ("+duration+")"));
				}
				else if(status.equalsIgnoreCase("FAIL"))
				{
					results.add (new CExecutionStep(started_at, (short)2, name+": "+fields[0]+" "+fields[1]+" ("+duration+")"));
				}
				else if(status.equalsIgnoreCase("SKIP"))
				{
					// Skipped methods are logged as failure steps, even when runtimeStatus came
					// out as 0.
					results.add (new CExecutionStep(started_at, (short)2, name+" ("+duration+")"));
				}
				else
				{
					// Any status other than PASS, FAIL or SKIP is recorded with step status 6.
					results.add (new CExecutionStep(started_at, (short)6, name+" ("+duration+")"));
				}
			}
			return new CReturnStatus((short)runtimeStatus, results);		
		}
	}
}
