package com.zenrano.xlauncher.testng;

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

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class CLauncherImpl; The TestNG launcher.
 */
public class CLauncherImpl extends CLauncher implements IConstantsResults {

	/** The trace header. */
	final static String TRACE_HEADER = "{testng        }  ";

	/** The test root path. */
	private String testRootPath;

	/** The additional classpath. */
	private String additionalClasspath;

	/** The java Install path. */
	private String javaInstallPath;

	/** The TestNG jar path. */
	private String testngJarPath;

	/** The TestNG test type. */
	private String testngTestType;

	/** The TestNG interpreter. */
	private String testngInterpreter;

	/** The working dir. */
	private File workingDir;

	/** The Constant TESTNG_RUNNER_CLASS. */
	private final static String TESTNG_RUNNER_CLASS = "org.testng.TestNG";

	/** The Constant JAVA_INTERPRETER_EXE. */
	private final static String JAVA_INTERPRETER_EXE = CUtils.getExecutableName("java");

	/** The classpath delimiter char. */
	private final static char CLASSPATH_DELIMITER = CUtils.getClasspathDelimiterChar();

	/**
	 * Instantiates a new c launcher impl.
	 */
	public CLauncherImpl() {
		super(TRACE_HEADER);
	}

	/**
	 * Initialization. Parsing properties, temporary specific modifications, etc...
	 * 
	 * @param sutId
	 *            the sut id
	 * @param sutName
	 *            the sut name
	 * @param sutDetail
	 *            the sut detail
	 * @return the return status object
	 */

	public CReturnStatus initialize(int sutId, String sutName, String sutDetail) {
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		// The SUT details are recorded before the parameters are parsed, so they are set even if
		// parsing fails.
		setSutDetails(sutId, sutName, sutDetail);

		/* TRACE EXTERNAL CONFIGURATION */

		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();

		/* TRY TO PARSE MANDATORY PARAMETERS */
		try {
			// All five parameters are read before the command line is built. If any one is
			// missing, the catch below runs and testngInterpreter is left unset.
			testRootPath = getStringParamValue("General", "Test root path");
			additionalClasspath = getStringParamValue("General", "Additional classpath");
			javaInstallPath = getStringParamValue("TestNG", "Java install path");
			testngJarPath = getStringParamValue("TestNG", "TestNG jar path");
			testngTestType = getStringParamValue("TestNG", "TestNG test type");
			/* BUILD THE TESTNG COMMAND-LINE */
			if (testngTestType.equals("TestNG suite (.xml)")) {
				// A suite file names its own classes, so the test root is appended to the classpath
				// here as in the class modes below, so that the named classes can be loaded. The
				// trailing space lets run() append arguments directly.
				testngInterpreter = CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) + " -classpath " + CFileUtils.quoteFilePath(testngJarPath + CLASSPATH_DELIMITER + additionalClasspath + CLASSPATH_DELIMITER + testRootPath) + " " + TESTNG_RUNNER_CLASS + " ";
			} else {
				testngInterpreter = CFileUtils.quoteFilePath(javaInstallPath + "/bin/" + JAVA_INTERPRETER_EXE) + " -classpath " + CFileUtils.quoteFilePath(testngJarPath + CLASSPATH_DELIMITER + additionalClasspath + CLASSPATH_DELIMITER + testRootPath) + " " + TESTNG_RUNNER_CLASS + " ";
			}
		} catch (CParamParsingException e) {
			traceln((short) 1, "parsing error during initialization");
			// The parsing message is recorded as a step and the user is shown a dialog. Then 2 is
			// returned, and run() must not be called with the unset interpreter.
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Exception during initialize: " + e.getMessage()));
			CUtils.showErrorMessage(null, "Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters.<br/>" + "This may happen when a launcher is updated and needs new or modified parameters.",
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>" + "(and of course select this new configuration)", 0);
			return new CReturnStatus((short) 2, steps);
		}

		return new CReturnStatus((short) 1, steps);
	}

	/**
	 * PreRun: Called before suite execution.
	 * 
	 * @param testId
	 *            the test id
	 * @param testPath
	 *            the test path
	 * @param testName
	 *            the test name
	 * @param testDocDef
	 *            the test doc def
	 * @param testDocVal
	 *            the test doc val
	 * @return the return status object
	 */

	public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> testDocDef, String testDocVal) {
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		return new CReturnStatus((short) 1, steps);
	}

	/**
	 * Run: Called for each suite execution.
	 * 
	 * @param testId
	 *            the test id
	 * @param testPath
	 *            the test path
	 * @param testName
	 *            the test name
	 * @param requestedRepetitions
	 *            the requested repetitions
	 * @param testcaseIndex
	 *            the testcase index
	 * @param testModule
	 *            the test method
	 * @param testcases
	 *            the testcases
	 * @param testDocVal
	 *            the test doc val
	 * @return the return status object
	 */

	public CReturnStatus run(int testId, String testPath, String testName, int requestedRepetitions, int testcaseIndex, String testModule, Vector<CTestcaseParam> testcases, String testDocVal) {
		traceln((short) 3, "run testId=" + testId + " testPath=" + testRootPath + "/" + testPath + "/" + testName + " testcaseIndex=" + testcaseIndex + "...");
		File rawMessageFile;
		File htmlMessageFile;
		File indexFile;
		File resultFile;
		short rc;
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		/* SET THE WORK DIRECTORY */
		workingDir = new File(testRootPath);

		/* DEFINE RESULT/LOG FILES */
		rawMessageFile = CFileUtils.createTmpRandomFile("testng_");
		// Read from test-output under the test root, which is also the working directory. The file
		// is cleared just below so that a previous run's results are never read back as this
		// run's.
		resultFile = new File(testRootPath + "/test-output/testng-results.xml");

		/* DELETE OLD RESULT FILE */
		CFileUtils.deleteAndTouchFile(resultFile);

		/* LAUNCH TEST */
		CRunner testRunner = null;
		// The test type must equal one of these three labels exactly. Any other value, which
		// initialize() still treats as a class type, adds a step and returns 2 without launching
		// anything.
		if (testngTestType.equals("TestNG suite (.xml)")) {
			// Suite mode builds a file path instead. For example, testRootPath "/t", testPath
			// "suites" and testName "smoke" give "/t/suites/smoke.xml".
			testRunner = new CRunner("[" + testId + "] " + testPath + "." + testName, testngInterpreter.toString() + " " + CFileUtils.quoteFilePath(testRootPath + "/" + (testPath.length() > 0 ? testPath + "/" : "") + testName + ".xml"), workingDir);
		} else if (testngTestType.equals("TestNG test (.class)")) {
			// In class modes, testPath is a package prefix joined with dots. For example, testPath
			// "com.acme" and testName "LoginTest" give "-testclass com.acme.LoginTest", and an
			// empty testPath gives "-testclass LoginTest".
			testRunner = new CRunner("[" + testId + "] " + testPath + "." + testName, testngInterpreter.toString() + " -testclass " + (testPath.length() > 0 ? testPath + "." : "") + testName, workingDir);
		} else if (testngTestType.equals("TestNG test and method (.class)")) {
			testRunner = new CRunner("[" + testId + "] " + testPath + "." + testName, testngInterpreter.toString() + " -methods " + (testPath.length() > 0 ? testPath + "." : "") + testName + "." + testModule, workingDir);
		} else {
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "test type option not found!"));
			return new CReturnStatus((short) 2, steps);
		}

		// The test's console output is captured into the temporary file made above, so it can be
		// attached whether or not TestNG wrote its reports.
		rc = testRunner.requestAction((short) 0, (short) -2, rawMessageFile);
		htmlMessageFile = new File(testRootPath + "/test-output/emailable-report.html");
		indexFile = new File(testRootPath + "/test-output/index.html");
		// Attachments are added before rc is checked, so a failed run still carries its console
		// log and whatever reports TestNG left in test-output.
		addTestcaseMessageAttachment(rawMessageFile);
		addTestcaseMessageAttachment(htmlMessageFile);
		addTestcaseMessageAttachment(indexFile);
		addTestcaseMessageAttachment(resultFile);

		// On this path the result file is still parsed so per-method steps are reported, but its
		// status is discarded and 2 is always returned.
		if (rc == 2) {
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "execution process failed"));
			parseResultFile(resultFile, steps);
			return new CReturnStatus((short) 2, steps);
		}

		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "execution process succeeded"));

		return parseResultFile(resultFile, steps);
	}

	/**
	 * Called after suite execution.
	 * 
	 * @param testId
	 *            the test id
	 * @param testPath
	 *            the test path
	 * @param testName
	 *            the test name
	 * @return the return status object
	 */

	public CReturnStatus postRun(int testId, String testPath, String testName) {
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "postRun: succeeded"));
		return new CReturnStatus((short) 1, steps);
	}

	/**
	 * Called when terminating all execution.
	 * 
	 * @return the return status object
	 */

	public CReturnStatus terminate() {
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "Terminate"));
		return new CReturnStatus((short) 1, steps);
	}

	/**
	 * Can the launcher directly scan physical tests ?.
	 * 
	 * @return true, if successful
	 */

	public boolean canScanPhysicalTests() {
		return true;
	}

	/**
	 * Scan for physical tests and returns an array of found tests.
	 * 
	 * @return scanned tests
	 */

	public Vector<CScannedTest> scanPhysicalTests() {
		Vector<CScannedTest> tests = new Vector<CScannedTest>();
		File testDir = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
		if ((testDir == null) || !testDir.exists() || !testDir.isDirectory()) {
			traceln((short) 1, "Test root path does not exist or is not a directory!");
		} else {
			// Every folder is searched, and only files ending in ".class" are kept; \x2e is a
			// literal dot.
			recursivelyScanFolderForTests(tests, testDir, "^.*$", "^.*\\x2eclass$", true, ".", "");
		}
		return tests;
	}

	/**
	 * Parse a result file and create/populate return status object.
	 * 
	 * @param resultFile
	 *            the result file
	 * @param steps
	 *            the steps
	 * @return the return status object
	 */
	private CReturnStatus parseResultFile(File resultFile, Vector<CExecutionStep> steps) {
		int failed;
		int passed;
		int skipped;
		int globalStatus;
		NodeList refList;
		NodeList methodList;
		Node refNode;
		String resultString;
		short fft;

		if (!resultFile.exists()) {
			traceln((short) 1, "Result file not found!");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "run: result file not found!"));
			return new CReturnStatus((short) 2, steps);
		}

		/* PARSE THE RESULT FILE */
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, "run: result file found"));
		Node rootNode;
		rootNode = CXmlDocumentFactory.createXMLDoc(resultFile).getFirstChild();
		if (rootNode == null) {
			traceln((short) 1, "Invalid result file!");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "run: invalid result file!"));
			return new CReturnStatus((short) 2, steps);
		}

		try {
			// These counts cover every test-method in the whole document, across all test
			// elements.
			skipped = CXmlDocumentFactory.getNodeIntegerValueFromXPath(rootNode, "count(//test-method[@status='SKIP'])");
			failed = CXmlDocumentFactory.getNodeIntegerValueFromXPath(rootNode, "count(//test-method[@status='FAIL'])");
			passed = CXmlDocumentFactory.getNodeIntegerValueFromXPath(rootNode, "count(//test-method[@status='PASS'])");
		} catch (NumberFormatException e) {
			traceln((short) 1, "result file parsing failed !");
			// Returns without the statistics step, keeping only the steps added so far.
			return new CReturnStatus((short) 2, steps);
		}

		// Rule: 1 only when nothing failed or skipped and at least one method passed. 0 when
		// nothing failed or passed, for example only skips or no methods at all. Otherwise 2. For
		// example, 3 passed and 1 skipped gives 2.
		globalStatus = 2;
		if ((failed == 0) && (skipped == 0) && (passed > 0)) {
			globalStatus = 1;
		} else if ((failed == 0) && (passed == 0)) {
			globalStatus = 0;
		}

		resultString = "Statistics: <b>" + passed + "</b> success, <b>" + skipped + "</b> skipped and <b>" + failed + "</b> failed";
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, resultString));

		refList = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode, "//test");
		for (int i = 0; i < refList.getLength(); i++) {
			refNode = refList.item(i);
			// Each test element must carry a name attribute.
			String testClassName = refNode.getAttributes().getNamedItem("name").getNodeValue();
			System.err.println("========= " + testClassName + " =======");
			String testClass = CXmlDocumentFactory.getNodeStringValueFromXPath(refNode, "class/@name");
			try {
				// The per-test counts reuse the document-wide variables. globalStatus is already
				// fixed above, so overwriting them does not change the returned status.
				skipped = CXmlDocumentFactory.getNodeIntegerValueFromXPath(refNode, "count(class/test-method[@status='SKIP'])");
				System.err.println("    --> " + skipped + " skip");
				failed = CXmlDocumentFactory.getNodeIntegerValueFromXPath(refNode, "count(class/test-method[@status='FAIL'])");
				System.err.println("    --> " + failed + " fail");
				passed = CXmlDocumentFactory.getNodeIntegerValueFromXPath(refNode, "count(class/test-method[@status='PASS'])");
				System.err.println("    --> " + passed + " success");
			} catch (NumberFormatException e) {
				traceln((short) 1, "result file parsing failed !");
				return new CReturnStatus((short) 2, steps);
			}

			// Same rule as globalStatus, applied to this test element alone.
			fft = 2;
			if ((failed == 0) && (skipped == 0) && (passed > 0)) {
				fft = 1;
			} else if ((failed == 0) && (passed == 0)) {
				fft = 0;
			}

			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), fft, "<b>" + testClassName + "</b>"));
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, testClass + "()"));
			resultString = "Test statistics: <b>" + passed + "</b> success, <b>" + skipped + "</b> skipped and <b>" + failed + "</b> failed";
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 8, resultString));

			methodList = CXmlDocumentFactory.getNodeObjListFromXPath(refNode, "class/test-method");
			for (int j = 0; j < methodList.getLength(); j++) {
				Node methodNode = methodList.item(j);
				// Each test-method must carry status, started-at, name and duration-ms attributes.
				String methodStatus = methodNode.getAttributes().getNamedItem("status").getNodeValue();
				String methodStartedAt = methodNode.getAttributes().getNamedItem("started-at").getNodeValue();
				String methodName = methodNode.getAttributes().getNamedItem("name").getNodeValue();
				String methodDurationMillis = methodNode.getAttributes().getNamedItem("duration-ms").getNodeValue();
				// The exception class and message are only shown for FAIL. Passing methods usually
				// have no exception element.
				String methodExceptionClass = CXmlDocumentFactory.getNodeStringValueFromXPath(methodNode, "exception/@class");
				String methodExceptionMessage = CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(methodNode, "exception/message"));

				// The status match is case-insensitive. Anything other than PASS or FAIL, such as
				// SKIP, is logged with step result 8. The method's started-at string from the file
				// is used as the step time.
				if (methodStatus.equalsIgnoreCase("PASS")) {
					steps.add(new CExecutionStep(methodStartedAt, (short) 1, "[" + methodStatus + "] " + methodName + " (" + methodDurationMillis + "ms)"));
				} else if (methodStatus.equalsIgnoreCase("FAIL")) {
					steps.add(new CExecutionStep(methodStartedAt, (short) 2, "[" + methodStatus + "] " + methodName + ": " + methodExceptionClass + '\n' + methodExceptionMessage + "\n(" + methodDurationMillis + "ms)"));
				} else {
					steps.add(new CExecutionStep(methodStartedAt, (short) 8, "[" + methodStatus + "] " + methodName + " (" + methodDurationMillis + "ms)"));
				}

			}
		}

		return new CReturnStatus((short) globalStatus, steps);
	}

	public static void main(String[] args) {
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		new CLauncherImpl().parseResultFile(new File("C:/_Y_/XStudio/src/com/zenrano/xlauncher/testng/test-output/testng-results4.xml"), steps);
		for (int i = 0; i < steps.size(); i++) {
			System.err.println(CUtils.resultToUserString(steps.get(i).getResult()) + "  =  " + steps.get(i).getMessage());
		}
	}
}
