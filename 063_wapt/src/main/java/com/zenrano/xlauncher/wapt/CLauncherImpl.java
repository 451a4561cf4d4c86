/*
 * Runs WAPT load-test scripts as an external process and finds those scripts on disk. The install
 * path, the "Pro" flag and the test root path are read from configuration by initialize, which
 * also picks the executable name, so it must be called before run or scanPhysicalTests. For each
 * testcase, run empties four output folders under the test's path and launches WAPT on
 * <testName>_<testcaseName>.wps with those folders as destinations. It then attaches the folders
 * to the testcase result. scanPhysicalTests walks the root folder and groups .wps files into tests
 * by the prefix before their last underscore.
 */
package com.zenrano.xlauncher.wapt;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/** 
 * Launches tests with technology "WAPT".
 */
public class CLauncherImpl extends CLauncher implements IConstantsResults {

	static final String TRACE_HEADER = "{wapt          }  ";
	
	/**
	 * Static, so it is shared by every instance; the last initialize call decides which executable
	 * every later run starts.
	 */
	static String WAPT_EXE;
	
	private String testRootPath;
	
	private String waptInstallPath;
	private boolean waptPro;
	
	/**
	 * Set in initialize to the WAPT install folder and used as the working directory of the
	 * launched process.
	 */
	private File workingDir;
	/**
	 * These four folders are reassigned on every run call, so they describe only the most recent
	 * testcase.
	 */
	private File reportHtmlFolder;
	private File resultWprFolder;
	private File resultCsvFolder;
	private File logFolder;
	
    public CLauncherImpl() {
        super(TRACE_HEADER);
    }

    public CReturnStatus initialize(int sutId, String sutHost, String sutLabel) {
    	setSutDetails(sutId, sutHost, sutLabel);
    	
		traceln((short) 3, "launcher executing in " + CUtils.getCurrentLocation() + "...");
		printConfiguration();
		Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();
		
		try {
			// If any parameter is missing, the catch below returns status 2 with one explanatory
			// step, and fields read before the failing one stay set.
			testRootPath = getStringParamValue("General", "Test root path");
			waptInstallPath = getStringParamValue("WAPT", "WAPT install path");
			waptPro = getBooleanParamValue("WAPT", "WAPT Pro");
			
			workingDir = new File(waptInstallPath);
		} catch (CParamParsingException e) {
			traceln((short) 1, "parsing error during initialization");
			executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Exception during initialize: " + e.getMessage()));
			CUtils.showErrorMessage(null, "Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters.<br/>" +
					"This may happen when a launcher is updated and needs new or modified parameters.", 
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)", 0);
			return new CReturnStatus((short) 2, executionSteps);
		}
		
		// The configured Pro flag only changes which executable name is started; the command-line
		// options stay the same.
		if (waptPro)
			WAPT_EXE = CUtils.getExecutableName("waptpro");
		else
			WAPT_EXE = CUtils.getExecutableName("wapt");
		
		return new CReturnStatus((short) 1, executionSteps);
    }

    public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> atts, String stringData) {
		traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "]...");
		
        return new CReturnStatus((short) 1);
    }

    public CReturnStatus run(int testId, String testPath, String testName, int reserved, int testcaseIndex, String testcaseName, Vector<CTestcaseParam> params, String argTestCategory) {
		traceln((short) 3, "run testId=" + testId + " testPath=" + testRootPath+"/"+testPath + "/" + testName  + " testcaseIndex=" + testcaseIndex + "...");
		
		Vector<CExecutionStep> executionSteps = new Vector<CExecutionStep>();
		
		// The folders sit beside the test scripts; for example, testPath "web/login" gives
		// <root>/web/login/reports.
		reportHtmlFolder = new File(testRootPath+"/"+testPath+"/reports");
		resultWprFolder = new File(testRootPath+"/"+testPath+"/results/wpr");
		resultCsvFolder = new File(testRootPath+"/"+testPath+"/results/csv");
		logFolder = new File(testRootPath+"/"+testPath+"/logs");
		
		// Each folder is emptied before the run so that the attachments added afterwards hold only
		// this testcase's output.
		CFileUtils.deleteAndTouchFolder(reportHtmlFolder);
		CFileUtils.deleteAndTouchFolder(resultWprFolder);
		CFileUtils.deleteAndTouchFolder(resultCsvFolder);
		CFileUtils.deleteAndTouchFolder(logFolder);
		
		// Example: testName "Login" and testcaseName "smoke" make WAPT run
		// <root>\<testPath>\Login_smoke.wps, with -hr, -sr, -csv and -log pointing at the absolute
		// folder paths above.
		CRunner runner = new CRunner("[" + testId + "] " + testPath + ":" + testName + "." + testcaseName, 
				CFileUtils.quoteFilePath(waptInstallPath+"\\"+WAPT_EXE) + 
				" -run "+CFileUtils.quoteFilePath(testRootPath+"\\"+testPath+"\\"+testName + "_" + testcaseName  + ".wps") +
				" -hr "+CFileUtils.quoteFilePath(reportHtmlFolder.getAbsolutePath()) +
				" -sr "+CFileUtils.quoteFilePath(resultWprFolder.getAbsolutePath()) +
				" -csv "+CFileUtils.quoteFilePath(resultCsvFolder.getAbsolutePath()) +
				" -log "+CFileUtils.quoteFilePath(logFolder.getAbsolutePath()), 
				workingDir);
		
		// A result of 1 is the only value treated as success; any other value is recorded as a
		// failure step.
		int result = runner.requestAction((short) 0, (short) -2);

		if (result == 1) {
			executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "script returned a success"));
		} else {
			executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "script returned a failure"));
		}
		
		// The folders are attached whether the script succeeded or failed, so failed runs still
		// ship their logs and reports.
		addTestcaseMessageAttachmentFolder(reportHtmlFolder);
		addTestcaseMessageAttachmentFolder(resultWprFolder);
		addTestcaseMessageAttachmentFolder(resultCsvFolder);
		addTestcaseMessageAttachmentFolder(logFolder);
		
        // Status 3 is returned in both cases; the pass or fail outcome is carried only by the
        // execution step above.
        return new CReturnStatus((short) 3, executionSteps);
    }

    public CReturnStatus postRun(int testId, String testPath, String testName) {
		traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		
        return new CReturnStatus((short) 1);
    }

    public CReturnStatus terminate() {
        return new CReturnStatus((short) 1);
    }

    public boolean canScanPhysicalTests() {
    	return true;
    }
    
    public Vector<CScannedTest> scanPhysicalTests() {	
    	Vector<CScannedTest> scannedTests = new Vector<CScannedTest>();
    	File scannedRoot = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
    	
    	// A missing root path yields an empty list rather than an error.
    	if ( (scannedRoot == null) || (!scannedRoot.exists()) || (!scannedRoot.isDirectory())) {
    		traceln((short) 1, "Test root path does not exist or is not a directory!");
    		return scannedTests;
    	}
    	
		// The folder mask accepts every subfolder, the file mask accepts names ending in ".wps",
		// and the root starts with an empty relative path.
		recursivelyScanFolderForWaptTestcases(scannedTests, scannedRoot, "^.*$", "^.*\\x2ewps$", true, "/", "");
    	
    	return scannedTests;
    }
    

    
    /**
     * Recurses into matching subfolders during the loop, so the tests of a subfolder are added to
     * scannedTests before the tests of its parent.
     */
    protected void recursivelyScanFolderForWaptTestcases(Vector<CScannedTest> scannedTests, 
    		File currentFolder, String folderMask, String fileMask,
    		boolean dig, String relPathSeparator, String currentRelativePath) {
    	if (currentFolder.isDirectory()) {
    		File subFiles[] = currentFolder.listFiles();
    		CScannedTest scannedTest = null;
    		// A linked map keeps tests in the order their first file is met in the folder listing.
    		Map<String, CScannedTest> folderTests = new LinkedHashMap<String, CScannedTest>();
    		
    		// listFiles returns null when the folder cannot be read; such a folder then
    		// contributes no tests.
    		if (subFiles != null) {
    			for (int i = 0; i < subFiles.length; i ++) {
    				File subFile = subFiles[i];
    				
    				if (subFile.isDirectory()) {
    					if (Pattern.matches(folderMask, subFile.getName())) {
    						recursivelyScanFolderForWaptTestcases(
    								scannedTests, subFile, folderMask, fileMask, dig, relPathSeparator,
    								currentRelativePath.trim().length() > 0 ? (currentRelativePath + relPathSeparator + subFile.getName()): subFile.getName());
    					} else {
    						System.err.println("skipping folder \"" + currentRelativePath + relPathSeparator + subFile.getName() + "\"...");
    					}
    				} else if (Pattern.matches(fileMask, subFile.getName())) {
		        		// file names are expected as <testName>_<testcaseName>.wps
		        		String testName = "";
		        		String testcaseName = "";
		        		// Example: "Login_smoke.wps" splits at index 5 into test "Login" and
		        		// testcase "smoke.wps"; "a_b_c.wps" gives test "a_b" and testcase "c.wps".
		        		int lastSeparatorPos = subFile.getName().lastIndexOf('_');
		        		
		        		// The underscore must be neither the first nor the last character.
		        		// Otherwise the file is skipped.
		        		if ((lastSeparatorPos > 0) && (lastSeparatorPos < (subFile.getName().length() - 1))) {
		        			testName = subFile.getName().substring(0, lastSeparatorPos);
		        			testcaseName = subFile.getName().substring(lastSeparatorPos + 1, subFile.getName().length());
		        		} else {
		        			continue;
		        		}
		        		
		        		// One test is created per distinct prefix in the folder. Files sharing
		        		// a prefix are added as testcases of that test.
		        		scannedTest = folderTests.get(testName);
		        		if (scannedTest == null) {
		        			scannedTest = new CScannedTest(testName, currentRelativePath);
		        			folderTests.put(testName, scannedTest);
		        			System.out.println("> found test \"" + testName + "\" in " + currentRelativePath);
		        		}
		        		// The index is the file's 1-based position in the whole listing, counting
		        		// folders and skipped files too, so the indexes of a test's testcases can
		        		// have gaps.
		        		scannedTest.addScannedTestcase(i+1, CFileUtils.getBasename(new File(testcaseName)));
		        		System.out.println("> found testcase \"" + CFileUtils.getBasename(new File(testcaseName)) + "\"");
    				}
    			}
    		}
    		
    		scannedTests.addAll(folderTests.values());
    	}
    }
    
}
