/*
 * Tests the launcher-side API with JUnit 5. A stub launcher gives access to the helpers CLauncher
 * supplies: configuration values read by section and name, testcase parameter substitution, and
 * attachments limited by size, with folders zipped. The remaining tests check CRunner's return
 * values and timeout, CLauncherUtils folding testcase results into one test result, and
 * CTestExecution built from the server's JSON. Each test builds its own objects. The two that
 * write files use a JUnit temporary directory, so nothing is left behind.
 */
package com.zenrano.xagent;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherApiTest {

	/**
	 * Minimal concrete launcher: every lifecycle callback answers status 1 and physical scanning
	 * is off, so only the base class's own helpers are exercised.
	 */
	static class Launcher extends CLauncher {
		Launcher() { super("{test}  "); }
		public CReturnStatus initialize(int sutId, String sutName, String sutVersion) { return new CReturnStatus((short) 1); }
		public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> attributes, String info) { return new CReturnStatus((short) 1); }
		public CReturnStatus run(int testId, String testPath, String testName, int testcaseId, int index, String name, Vector<CTestcaseParam> params, String info) { return new CReturnStatus((short) 1); }
		public CReturnStatus postRun(int testId, String testPath, String testName) { return new CReturnStatus((short) 1); }
		public CReturnStatus terminate() { return new CReturnStatus((short) 1); }
		public boolean canScanPhysicalTests() { return false; }
		public Vector<CScannedTest> scanPhysicalTests() { return new Vector<CScannedTest>(); }
	}

	@Test
	void configurationParametersAreReadBySectionAndName() throws Exception {
		Launcher launcher = new Launcher();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"Timing\">"
				+ "<param name=\"delay (ms)\" value=\"250\"/><param name=\"slow\" value=\"true\"/><param name=\"bad\" value=\"x1\"/></section>"
				+ "<section name=\"General\"><param name=\"Test root path\">/tmp/tests</param></section></configuration>").getFirstChild());
		// Lookups go by section, then by parameter name: "delay (ms)" exists only under Timing, so
		// asking for it under General must throw. The value "x1" fails both integer and boolean
		// parsing.
		assertEquals(250, launcher.getIntegerParamValue("Timing", "delay (ms)"));
		assertTrue(launcher.getBooleanParamValue("Timing", "slow"));
		assertEquals("/tmp/tests", launcher.getStringParamValue("General", "Test root path"));
		assertThrows(CParamParsingException.class, () -> launcher.getStringParamValue("General", "delay (ms)"));
		assertThrows(CParamParsingException.class, () -> launcher.getIntegerParamValue("Timing", "bad"));
		assertThrows(CParamParsingException.class, () -> launcher.getBooleanParamValue("Timing", "bad"));
	}

	@Test
	void testcaseParamsAreReplacedInText() {
		Vector<CTestcaseParam> params = new Vector<CTestcaseParam>(Arrays.asList(new CTestcaseParam("p1", "a"), new CTestcaseParam("p2", "b")));
		// Only the placeholders that match a parameter name are replaced; "%p3%" has no parameter
		// and stays in the text as written.
		assertEquals("a-b-%p3%", new Launcher().replaceTestcaseParams("%p1%-%p2%-%p3%", params));
	}

	@Test
	void attachmentsAreFilesWithinTheSizeLimitAndFoldersGoZipped(@TempDir Path dir) throws Exception {
		Launcher launcher = new Launcher();
		// With a limit of 10 bytes, "ok" (2 bytes) is kept, the 19-byte file is refused, and a
		// file that does not exist is refused, so only the small file remains.
		launcher.setMaxSizeAttachments(10);
		File small = Files.writeString(dir.resolve("small.txt"), "ok").toFile();
		File big = Files.writeString(dir.resolve("big.txt"), "more than ten bytes").toFile();
		Files.createDirectories(dir.resolve("report"));
		Files.writeString(dir.resolve("report/r.txt"), "r");
		launcher.addTestcaseMessageAttachment(small);
		launcher.addTestcaseMessageAttachment(big);
		launcher.addTestcaseMessageAttachment(dir.resolve("missing.txt").toFile());
		assertEquals(Arrays.asList(small), launcher.getTestcaseMessageAttachments());
		// A limit of -1 lets the zipped folder through. It lands at index 1, after the small file,
		// and deleting the attachments must also remove the zip from disk.
		launcher.setMaxSizeAttachments(-1);
		launcher.addTestcaseMessageAttachmentFolder(dir.resolve("report").toFile());
		File zip = (File) launcher.getTestcaseMessageAttachments().get(1);
		assertTrue(zip.getName().endsWith(".zip") && zip.isFile());
		launcher.deleteTestcaseMessageAttachments();
		assertTrue(launcher.getTestcaseMessageAttachments().isEmpty());
		assertFalse(zip.exists());
	}

	@Test
	void runnerReportsTheExitCodeCapturesOutputAndKillsOnTimeout(@TempDir Path dir) {
		File out = dir.resolve("out.txt").toFile();
		// The test expects 1 when the command exits with 0 and 2 for exit code 3. With a last
		// argument of 1, "sleep 20" must be cut short and return 2 in under 10 s.
		assertEquals(1, new CRunner("[ok]", "echo hello", dir.toFile()).requestAction((short) 0, (short) -2, out));
		assertTrue(out.exists() && out.length() > 0);
		assertEquals(2, new CRunner("[ko]", "exit 3", dir.toFile()).requestAction((short) 0, (short) -2));
		long start = System.currentTimeMillis();
		assertEquals(2, new CRunner("[slow]", "sleep 20", dir.toFile()).requestAction((short) 0, (short) 1));
		assertTrue(System.currentTimeMillis() - start < 10000);
		CRunner server = new CRunner("[server]", "sleep 20", dir.toFile());
		// With -1 the call is expected to return 1 while the command still sleeps, so the test
		// kills the process itself.
		assertEquals(1, server.requestAction((short) 0, (short) -1));
		server.killProcess();
	}

	@Test
	void testResultFollowsItsTestcases() {
		// Expected folding, traced: any 2 gives 2; 1 and 6 give 6; 1 and 4 give 1 when the flag is
		// false and 4 when it is true; 4 and 4 give 4; a 0 gives 0; no results give 0.
		assertEquals(2, CLauncherUtils.testcasesResultsToTestResult(Arrays.asList((short) 1, (short) 6, (short) 2).iterator(), false));
		assertEquals(6, CLauncherUtils.testcasesResultsToTestResult(Arrays.asList((short) 1, (short) 6).iterator(), false));
		assertEquals(1, CLauncherUtils.testcasesResultsToTestResult(Arrays.asList((short) 1, (short) 4).iterator(), false));
		assertEquals(4, CLauncherUtils.testcasesResultsToTestResult(Arrays.asList((short) 1, (short) 4).iterator(), true));
		assertEquals(4, CLauncherUtils.testcasesResultsToTestResult(Arrays.asList((short) 4, (short) 4).iterator(), false));
		assertEquals(0, CLauncherUtils.testcasesResultsToTestResult(Arrays.asList((short) 1, (short) 0).iterator(), false));
		assertEquals(0, CLauncherUtils.testcasesResultsToTestResult(new Vector<Short>().iterator(), false));
	}

	@Test
	void testExecutionIsBuiltFromTheServersTestObject() {
		Hashtable<Integer, String> infos = new Hashtable<Integer, String>();
		infos.put(11, "tc info");
		// The "testcase" key may hold a single object or an array. Additional info is looked up by
		// testcase id, so id 11 picks up "tc info".
		CTestExecution one = new CTestExecution(new JSONObject("{\"id\":5,\"name\":\"t\",\"canonicalPath\":\"a/b\",\"testcase\":{\"id\":11,\"name\":\"tc\",\"index\":1}}"), infos);
		assertEquals(1, one.getNbTestcases());
		CTestcaseExecution testcase = (CTestcaseExecution) one.getTestcaseExecutionVector().get(0);
		assertEquals("tc info", testcase.getAdditionalInfo());
		CTestExecution two = new CTestExecution(new JSONObject("{\"id\":6,\"testcase\":[{\"id\":12},{\"id\":13}]}"), infos);
		// Testcases sent without an index get 1 and 2 in array order, and a test with no
		// "testcase" key has none.
		assertEquals(Arrays.asList(1, 2), Arrays.asList(((CTestcaseExecution) two.getTestcaseExecutionVector().get(0)).getIndex(), ((CTestcaseExecution) two.getTestcaseExecutionVector().get(1)).getIndex()));
		assertEquals(0, new CTestExecution(new JSONObject("{\"id\":7}"), infos).getNbTestcases());
	}
}
