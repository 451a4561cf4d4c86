/*
 * Drives the ReadyAPI command-line test runner as a launcher. initialize reads the test root,
 * install and report paths from configuration. preRun joins the root, test path and reference name
 * into a project file path. run builds one runner command for a suite and testcase, captures its
 * console output in a temporary file, attaches that file and any reports, and lets parseResultFile
 * judge the totals lines in the output. These calls share state through fields, so initialize must
 * come before preRun, and preRun before run; scanPhysicalTests separately turns every testSuite
 * element in XML files under the root into a scanned test.
 */
package com.zenrano.xlauncher.readyapi;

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
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * readyAPI launcher.
 * Execution script requires:
 *  - a complete path to readyAPI
 *  - a complete path to the projectFile
 *  - test suite and testcase to be processed
 */
public class CLauncherImpl extends CLauncher implements IConstantsResults {

	/**
	 * Prefix handed to the base class constructor for this launcher's trace output.
	 */
	static final String TRACE_HEADER = "{readyapi      }  ";
	/**
	 * Report name that run looks for directly inside the configured report folder.
	 */
	static final String JUNIT_REPORT_FILENAME = "report.xml";
	/**
	 * Run looks for this PDF in a subfolder of the report folder named after the test suite.
	 */
	static final String PDF_REPORT_FILENAME = "TestSuite Report.pdf";
	static final String REPORT_FORMAT = "PDF";
	
	static final String LAUNCHER_VERSION="1.0.0";
	
	/**
	 * Set by initialize; used as the base of project paths in preRun, as the runner's working
	 * directory in run, and as the root walked by scanPhysicalTests.
	 */
	private String testRootPath;
	private String readyAPIInstallPath;
	private String reportFilePath;
	/**
	 * Created anew by each run to receive the runner's console output, then read back by
	 * parseResultFile.
	 */
	File consoleOutputFile;
	/**
	 * Composed by preRun; run resolves it to an absolute path for the command line.
	 */
	private String testProjectXml;
	private File workingDir;

	/**
	 * Runner script name derived from the base name testrunner; run looks for it in the bin folder
	 * of the install path.
	 */
	private static final String READYAPI_RUNNER = CUtils.getBatchName("testrunner");
	
	/** Constructor. */
	public CLauncherImpl() {
		super(TRACE_HEADER);
	}

	@Override
	public CReturnStatus initialize(final int authorId, final String authorName, final String publicDetails) {
		setSutDetails(authorId, authorName, publicDetails);
		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		// If any one of the three parameters is missing, initialization stops with status 2, one
		// failure step and a dialog asking for a new configuration; otherwise status 1 is returned
		// with no steps.
		try {
			testRootPath = getStringParamValue("General", "Test root path");
			readyAPIInstallPath = getStringParamValue("ReadyAPI", "ReadyAPI install path");
			reportFilePath = getStringParamValue("ReadyAPI", "Report path");
		} catch(CParamParsingException e) {
			traceln((short) 1, "parsing error during initialization");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 2,"Exception during initialize: " + e.getMessage()));
			CUtils.showErrorMessage(null, "Error: Outdated configuration",
					"At least one launcher is requiring some missing configuration parameters.<br/>This may happen when a launcher is updated and needs new or modified parameters.",
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)",
					0);
			return new CReturnStatus((short) 2, steps);
		}
		return new CReturnStatus((short) 1, steps);
	}

	@Override
	public CReturnStatus preRun(final int testId, final String testPath, final String scenarioName, final Vector<CTestAttribute> attributes, final String referenceTestName) {
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + scenarioName + "]...");
		// With root /tests, test path api and reference proj.xml this gives /tests/api/proj.xml;
		// an empty test path gives /tests/proj.xml.
		testProjectXml = testRootPath + (testPath.length()>0 ? "/" + testPath : "") + "/" + referenceTestName;
		
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		return new CReturnStatus((short) 1, steps);
	}

	@Override
	public CReturnStatus run(final int testId, final String testPath, final String testSuiteName, final int mode, final int testcaseId, final String testcaseName, final Vector<CTestcaseParam> params, final String testcaseReferenceName) {
		traceln((short) 3, "run testId=" + testId + " testPath=" + testRootPath + "/" + testPath + "/" + testSuiteName + " testcaseIndex=" + testcaseId + "...");
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		// ---- launch readyapi ----
		workingDir = new File(testRootPath);
		// Each run gets a fresh temp file that is removed when the JVM exits; if creation fails,
		// only a trace is written.
		try {
			consoleOutputFile = File.createTempFile("readyapi_console_", ".txt");
			consoleOutputFile.deleteOnExit();
		} catch(IOException e) {
			traceln((short) 1, "Couldn't create console file!");
		}
		CFileUtils.deleteAndTouchFile(consoleOutputFile);
		// For suite S and testcase C the command is the quoted runner path, then -r -j -F PDF -R
		// "TestSuite Report" -f, the report path, -s "S" -c "C" and the quoted absolute project
		// path; the name after -R matches the PDF name checked below.
		String command = CFileUtils.quoteFilePath(readyAPIInstallPath + "/bin/" + READYAPI_RUNNER) + " -r -j -F " + REPORT_FORMAT
			+ " -R \"" + "TestSuite Report" + "\" -f " + CFileUtils.quoteFilePath(reportFilePath) 
			+ " -s \"" + testSuiteName + "\" -c \"" + testcaseName + "\" "
			+ CFileUtils.quoteFilePath(new File(testProjectXml).getAbsolutePath());
	
		traceln((short) 3, "ReadyAPI launcher version = " + LAUNCHER_VERSION);
		// The runner executes in the test root and writes into the console file; a returned value
		// of 2 takes the failure branch below.
		short status = new CRunner("[" + testId + "] " + testPath + ":" + testSuiteName + "." + testcaseId, command, workingDir).requestAction((short) 0, (short) -2, consoleOutputFile);
		// Attachments are added before the status check, so the console output and any reports are
		// kept even when the run fails.
		addTestcaseMessageAttachment(consoleOutputFile);
		addReport(new File(reportFilePath, JUNIT_REPORT_FILENAME));
		addReport(new File(reportFilePath + "/" + testSuiteName, PDF_REPORT_FILENAME));
				
		// On failure the console is still parsed so its totals lines are recorded, but status 2 is
		// returned whatever the parse finds.
		if(status == 2) {
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 2,"script interpretation failed"));
			parseResultFile(steps);
			return new CReturnStatus((short) 2, steps);
		}
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 1,"execution process succeeded"));
		// On success the parsed console output alone decides the returned status.
		return parseResultFile(steps);
	}

	/**
	 * A missing report is only traced with its absolute path and never changes the run status.
	 */
	private void addReport(final File reportFile) {
		String reportFullPath = reportFile.getAbsolutePath();
		if(reportFile.exists()) {
			traceln((short) 3, "Adding report attachment: " + reportFullPath);
			addTestcaseMessageAttachment(reportFile);
			traceln((short) 3, "Report attachment added: " + reportFullPath);
		} else {
			traceln((short) 3, "Could not find report file \"" + reportFullPath + "\"...");
		}
	}

	/**
	 * Nothing is cleaned up here; status 1 is always returned.
	 */
	@Override
	public CReturnStatus postRun(final int testId, final String testPath, final String testFileName) {
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testFileName + "...");
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 1,"postRun: succeeded"));
		return new CReturnStatus((short) 1, steps);
	}

	@Override
	public CReturnStatus terminate() {
		Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 1,"Terminate"));
		return new CReturnStatus((short) 1, steps);
	}

	@Override
	public boolean canScanPhysicalTests() {
		return true;
	}
	
	@Override
	public Vector<CScannedTest> scanPhysicalTests() {
		Vector<CScannedTest> scannedTests = new Vector<CScannedTest>();
		// A missing root, or one that is not a directory, yields an empty list instead of an
		// error.
		File rootPathFile = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
		if((rootPathFile == null) || !rootPathFile.exists() || !rootPathFile.isDirectory()) {
			traceln((short) 1, "Test root path does not exist or is not a directory!");
			return scannedTests; // empty
		}
		// The filter ^.*$ matches every folder name, so the whole tree is walked; the node path
		// starts empty and grows with / separators.
		recursivelyScanFolderForTestcases(scannedTests, rootPathFile, "^.*$", "/", "");
		return scannedTests;
	}
	
	/**
	 * Depth-first walk that adds one scanned test for each testSuite element in any .xml file; a
	 * subfolder is entered only when its whole name matches includeFilter, and its node path is
	 * extended so that folder b inside a becomes a/b, with no leading separator at the top level.
	 */
	protected void recursivelyScanFolderForTestcases(final Vector<CScannedTest> scannedTests, final File currentFolder, 
			final String includeFilter, final String nodeSeparator, final String currentNodePath) {
		
		// process folder subfolders
		System.err.println("--> scanning " + currentFolder.getAbsolutePath() + " (relative path = " + currentNodePath + ")");
		if((currentFolder != null) && currentFolder.exists() && currentFolder.isDirectory()){ 
			// listFiles returns null on an I/O error, which ends this folder's scan without
			// output.
			File[] files = currentFolder.listFiles(); 
			if(files != null) {
				for(int fileIndex= 0; fileIndex < files.length; fileIndex ++) {
					File folderFile = files[fileIndex];
					
					// --- test SUBFOLDER ---
					if(folderFile.isDirectory()) {
						if(Pattern.matches(includeFilter, folderFile.getName())) {
							recursivelyScanFolderForTestcases(scannedTests, folderFile, includeFilter, nodeSeparator, 
									currentNodePath.trim().length()>0 ? currentNodePath + nodeSeparator + folderFile.getName() : folderFile.getName());
						} else {
							System.err.println("skipping folder \"" + currentNodePath + nodeSeparator + folderFile.getName() + "\"...");
						}
					
					// --- test FILE ---
					} else {
						// The extension check ignores case, so .XML files are parsed as well;
						// files with any other extension are skipped.
						if (    (CFileUtils.getExtension(folderFile)!=null) 
							 && CFileUtils.getExtension(folderFile).equalsIgnoreCase("xml") ) {
							try {
								// The XPath matches testSuite elements at any depth by local name,
								// so namespace prefixes do not affect it.
								NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(
										CXmlDocumentFactory.createXMLDoc(folderFile), "//*[local-name()='testSuite']");
								
								for(int i=0; i<nodes.getLength();i++) {
									Node testSuiteNode = nodes.item(i);
									// If a suite has no name attribute, getNamedItem returns null
									// and the exception is caught below; the rest of the file is
									// dropped, but suites already added from it stay.
									String readyApiTestSuiteName = testSuiteNode.getAttributes().getNamedItem("name").getNodeValue();
									System.out.println("> found test \"" + currentNodePath + nodeSeparator + readyApiTestSuiteName +"\"");
									// The test is filed under the parent of the current node path,
									// computed with the first character of nodeSeparator.
									CScannedTest currentScannedTest = new CScannedTest(readyApiTestSuiteName, 
											CFileUtils.getParentPath(currentNodePath, nodeSeparator.charAt(0)));
									// Only direct testCase children count, numbered 1, 2, 3 in
									// document order.
									NodeList publicTestcases = CXmlDocumentFactory.getNodeObjListFromXPath(testSuiteNode, "*[local-name()='testCase']");
									for(int j=0; j<publicTestcases.getLength();j++) {
										String readyApiTestCaseName = publicTestcases.item(j).getAttributes().getNamedItem("name").getNodeValue(); 
										System.out.println("> found testcase \"" + currentNodePath + nodeSeparator + readyApiTestCaseName +"\"");
										currentScannedTest.addScannedTestcase(j+1, readyApiTestCaseName);
									}
									// Vector.contains relies on CScannedTest equality, so a suite
									// equal to one already listed is not added again.
									if((currentScannedTest != null) && !scannedTests.contains(currentScannedTest)) {
										scannedTests.add(currentScannedTest);
									}
								}
							} catch(DOMException e) {
								// Parse failures are logged and the scan moves on to the next
								// file.
								System.out.println("> parsing issue (DOM exception probably because the file is not a readyapi xml file)");
							} catch(Exception e) {
								System.out.println("> parsing issue (probably not a readyapi xml file): " + e);
							}
						}
					}
				}
			}
		}
	}

	private CReturnStatus parseResultFile(final Vector<CExecutionStep> steps) {
		// A missing console file gives status 2 before any line is read.
		if(!consoleOutputFile.exists()) {
			traceln((short) 1,"Result file not found!");
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 2,"run: result file not found!"));
			return new CReturnStatus((short) 2, steps);
		}
		steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 1,"run: result file found"));
		boolean hasError = false;
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream(consoleOutputFile);
		  	BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		  	String lineString;
		  	// Lines are echoed and sorted only by their trimmed prefix; others are ignored, so
		  	// output with no totals lines still ends in status 1.
		  	while ((lineString = br.readLine()) != null)   {
		  		String trimmedLine = lineString.trim();
		  		System.out.println(">" + trimmedLine);
		  		if(trimmedLine.startsWith("Time Taken")) {
		  		   	// Time Taken lines are recorded with status 6 and never set the error flag.
		  		   	steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 6,trimmedLine));
		  		} else if(trimmedLine.startsWith("Total TestCases")) {
		  			// "0 failed" must not be the tail of a larger count such as "10 failed"
			  		if(Pattern.compile("\\D0 failed").matcher(trimmedLine).find()) {
			  			// In a line such as Total TestCases: 4 (0 failed) the 0 follows "(", so it
			  			// matches; with (10 failed) the 0 follows a digit, so the line takes the
			  			// failure branch.
			  			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 1,trimmedLine));
			  		} else {
			  			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 2,trimmedLine));
			  			hasError = true;
			  		}
			  	} else if(trimmedLine.startsWith("Total Failed Assertions")) {
			  		// The match must start after position 0: Total Failed Assertions: 0 contains
			  		// the text mid-line, while Total Failed Assertions: 3 does not and counts as
			  		// an error.
			  		if(trimmedLine.indexOf("Assertions: 0") > 0) {
			  			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 1,trimmedLine));
			  		} else {
			  			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 2,trimmedLine));
			  			hasError = true;
			  		}
			  	}
		    }
		    br.close();
		    fstream.close();
		    
		} catch (Exception e) {
			// Any read error becomes a failure step and forces status 2.
			traceln((short) 1,"exception while parsing the result file: " + e);
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(),(short) 2,"Exception while parsing the result file: " + e));
			hasError = true;
	  	} finally {
			// This close covers the exception path; after a normal read the stream was already
			// closed above.
			if(fstream != null) {
				try { fstream.close(); } catch(Exception ignored) { }
			}
		}
		
		// One failing totals line or a read error is enough to make the status 2.
		if(hasError) {
			return new CReturnStatus((short) 2, steps);
		}
		return new CReturnStatus((short) 1, steps);
	}

	
	/**
	 * Sets the test root directly, skipping initialize, and prints what scanning that folder
	 * finds.
	 */
	public static void main(final String[] args) {
		CLauncherImpl obj = new CLauncherImpl();

		obj.testRootPath = "Y:\\XStudio\\src\\com\\xqual\\xlauncher\\readyapi\\sample\\";
		
		Vector<CScannedTest> scannedTests = obj.scanPhysicalTests();
		System.err.println("- - - - scannedTests = " + scannedTests);
	}

}
