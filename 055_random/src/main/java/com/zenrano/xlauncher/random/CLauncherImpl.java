/*
 * Simulates a test launcher that runs nothing real and reports random outcomes. initialize reads
 * the timing parameters into fields that preRun, run and postRun then use, so it must be called
 * before them. Each run logs its parameters, substitutes them into a sample step description, and
 * copies backup attachment files back into the data folder. It then waits a random time, attaches
 * a file, and returns a randomly drawn result with a random list of messages. scanPhysicalTests
 * walks a fixed repository folder to list the available tests.
 */
package com.zenrano.xlauncher.random;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class CLauncherImpl extends CLauncher implements IConstantsResults {

	final static String TRACE_HEADER = "{random        }  ";

	/**
	 * Upper bound of the extra random wait in run, on top of a fixed 100 ms.
	 */
	private int maxTestcaseDelay;
	/**
	 * When false, preRun and postRun return at once and the two delays below are ignored.
	 */
	private boolean preRunAndPostRunTakeTime;
	private int preRunDelay;
	private int postRunDelay;

	/**
	 * Holds the attributes passed to the latest preRun; each preRun replaces the previous value.
	 */
	Vector<CTestAttribute> attributes = null;
	
	public CLauncherImpl() {
		super(TRACE_HEADER);
	}
	
	@Override
	public CReturnStatus initialize(int sutId, String sutName, String sutDescription) {
		setSutDetails(sutId, sutName, sutDescription);
		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();
		printSutCustomFields();
		System.err.println("--------- Test attributes (including overloading) ---------");
		System.err.println("> test-attributes:" + "\n" + getTestAttributeValuesHashMap() + "\n");
		System.err.println("--------- Testcase params (including overloading) ---------");
		System.err.println("> testcase-params:" + "\n" + getTestcaseParamValuesHashMap() + "\n");
		try {
			String category;

			category = "Timing";
			// If any of these four reads fails with CParamParsingException, the catch block
			// reports the message and none of the later lookups run.
			maxTestcaseDelay = getIntegerParamValue(category, "max time between testcases (ms)");
			preRunAndPostRunTakeTime = getBooleanParamValue(category, "prerun and postrun take time to execute");
			preRunDelay = getIntegerParamValue(category, "time to execute prerun (ms)");
			postRunDelay = getIntegerParamValue(category, "time to execute postrun (ms)");
			traceln((short) 3, "ids of all the not executable testcases: " + notExecutableTestcaseIdVector);
			for (int i = 0; i < testExecutionVector.size(); i++) {
				CTestExecution testExecution = (CTestExecution) testExecutionVector.get(i);
				int testId = testExecution.getId();
				traceln((short) 3, "checking executing testcases for test " + testId + "...");
				for (int j = 0; j < testExecution.getTestcaseExecutionVector().size(); j++) {
					int testcaseId = ((CTestcaseExecution) testExecution.getTestcaseExecutionVector().get(j)).getId();
					trace((short) 3, "> testcase " + testcaseId + ": ");
					// The int id is boxed, so the vector's contains matches by Integer equality
					// rather than by reference.
					if (!notExecutableTestcaseIdVector.contains(testcaseId))
						traceln((short) 3, "executable");
					else
						traceln((short) 3, "NOT executable");
				}
			}
			return new CReturnStatus((short) 1, null);
		} catch (CParamParsingException e) {
			traceln((short) 1, "parsing error during initialization");
			Vector<CExecutionStep> vExecutionSteps = new Vector<CExecutionStep>();
			// The failure becomes a single execution step carrying the parsing message, returned
			// with status 2 instead of 1.
			vExecutionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, e.getMessage()));
			CUtils.showErrorMessage(null, "Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters.<br/>" + "This may happen when a launcher is updated and needs new or modified parameters.", "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>"
					+ "(and of course select this new configuration)", 0);
			return new CReturnStatus((short) 2, vExecutionSteps);
		}
	}

	@Override
	public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> testAttributes, String label) {
		traceln((short) 3, "===============================================");
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		attributes = testAttributes;
		printAttributes(testAttributes);
		printTestCustomFields(testId);
		if (preRunAndPostRunTakeTime)
			CUtils.sleep(preRunDelay);
		return new CReturnStatus((short) 1, null);
	}

	@Override
	public CReturnStatus run(int testId, String testPath, String testName, int testcaseId, int testcaseIndex, String testcaseName, Vector<CTestcaseParam> testcaseParams, String testcaseDescription) {
		traceln((short) 3, "-----------------------------------------------");
		traceln((short) 3, "run testId=" + testId + " testPath=" + testPath + " [" + testName + "] testcaseIndex=" + testcaseIndex + " testcaseName=" + testcaseName + "...");
		printParams(testcaseParams);
		printTestcaseCustomFields(testcaseId);
		String stepDescription = "This is a fake step description including %param1% and %param2% and %param3% parameters, and" + " also a %param4% parameter that is not defined in the testcase but is defined at session level"
				+ " (to test overloading)";
		traceln((short) 3, ">>> stepDescription before replacing the parameters: " + stepDescription);
		// The trace before and after this call shows which %name% placeholders were resolved from
		// testcaseParams.
		String outputStepDescription = replaceTestcaseParams(stepDescription, testcaseParams);
		traceln((short) 3, "<<< stepDescription after replacing the parameters: " + outputStepDescription);

		try {
			System.out.println("- - - - restoring attachments");
			// An IOException is swallowed here, so run goes on to the delay and the attachment
			// even when the copy fails.
			CFileUtils.copyFiles(new File("C:\\test_repository\\data\\attachments_backup"), new File("C:\\test_repository\\data\\"), true);
		} catch (IOException e) {
		}

		// The wait lies between 100 and 100 + maxTestcaseDelay ms; with a maximum of 1000 and a
		// random value of 0.25, it is 100 + 250 = 350 ms.
		CUtils.sleep(100 + Math.round(Math.random() * maxTestcaseDelay));

		System.out.println("- - - - add attachment");
		addTestcaseMessageAttachment(new File("C:\\test_repository\\data\\attachment_testcase_1.xml"));

		return new CReturnStatus(getRandomTestcaseResult(), getRandomMessages());
	}

	@Override
	public CReturnStatus postRun(int testId, String testPath, String testName) {
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		if (preRunAndPostRunTakeTime)
			CUtils.sleep(postRunDelay);
		return new CReturnStatus((short) 1, null);
	}

	@Override
	public CReturnStatus terminate() {
		return new CReturnStatus((short) 1, null);
	}

	@Override
	public boolean canScanPhysicalTests() {
		return true;
	}

	@Override
	public Vector<CScannedTest> scanPhysicalTests() {
		Vector<CScannedTest> scannedTestVector = new Vector<CScannedTest>();
		File rootDirectory = new File("C:\\test_repository");
		// The root folder is fixed, so when it is absent the method still returns an empty,
		// non-null vector.
		if (rootDirectory == null || !rootDirectory.exists() || !rootDirectory.isDirectory()) {
			traceln((short) 1, "Test root path does not exist or is not a directory!");
		} else
			recursivelyScanFolderForTests(scannedTestVector, rootDirectory, "^.*$", "^.*\\x2etxt$", true, "/", "");
		return scannedTestVector;
	}

	
	private short getRandomTestcaseResult() {
		// Rounding random × 7 gives the two end indexes half the chance of the inner six, so each
		// end has a 1/14 chance and each inner index 2/14. Value 1 therefore comes up 1/14 + 6/14
		// = 1/2 of the time, and value 4, at the last index, only 1/14.
		short AResult[] = new short[] {1, 1, 1, 1, 2, 3, 0, 4};
		return AResult[(int) Math.round(Math.random() * (AResult.length - 1))];
	}

	private short getRandomMessageResult() {
		// The same rounded draw applies here, so values 1 and 8, at the ends, are the least
		// likely. Value 1 still reaches 3/14 in total because it also fills index 1.
		short AResult[] = new short[] {1, 1, 2, 3, 0, 4, 6, 8};
		return AResult[(int) Math.round(Math.random() * (AResult.length - 1))];
	}

	private Vector<CExecutionStep> getRandomMessages() {
		Vector<CExecutionStep> vResult = new Vector<CExecutionStep>();
		// The count ranges from 0 to 20, and both ends have half the chance of each inner count. A
		// run can therefore return an empty list of messages.
		long count = Math.round(Math.random() * 20);
		for (int i = 0; i < count; i++)
			vResult.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), getRandomMessageResult(), "message #" + i));
		return vResult;
	}

}
