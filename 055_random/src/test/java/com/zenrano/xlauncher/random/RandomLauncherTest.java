package com.zenrano.xlauncher.random;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RandomLauncherTest {

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	private static CLauncher configured(String timing) {
		CLauncher launcher = new CLauncherImpl();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration>" + timing + "</configuration>").getFirstChild());
		Vector tests = new Vector();
		tests.add(new CTestExecution(new JSONObject("{\"id\":1,\"name\":\"t1\",\"testcase\":[{\"id\":10},{\"id\":11}]}"), new Hashtable()));
		launcher.setTestExecutionVector(tests);
		launcher.setNotExecutableTestcaseIdVector(new Vector(Arrays.asList(11)));
		launcher.setSutName("sut");
		launcher.setSutVersion("1.0");
		return launcher;
	}

	@Test
	void runsASessionThroughTheLauncherCalls() {
		CLauncher launcher = configured("<section name=\"Timing\"><param name=\"max time between testcases (ms)\" value=\"10\"/>"
				+ "<param name=\"prerun and postrun take time to execute\" value=\"false\"/>"
				+ "<param name=\"time to execute prerun (ms)\" value=\"0\"/><param name=\"time to execute postrun (ms)\" value=\"0\"/></section>");
		assertEquals(1, launcher.initialize(3, "sut", "1.0").getResult());
		assertEquals(1, launcher.preRun(1, "folder", "t1", new Vector<CTestAttribute>(), "").getResult());
		List<Short> results = Arrays.asList((short) 0, (short) 1, (short) 2, (short) 3, (short) 4);
		List<Short> stepResults = Arrays.asList((short) 0, (short) 1, (short) 2, (short) 3, (short) 4, (short) 6, (short) 8);
		for (int i = 0; i < 5; i++) {
			CReturnStatus status = launcher.run(1, "folder", "t1", 10, 1, "tc", new Vector<CTestcaseParam>(Arrays.asList(new CTestcaseParam("param1", "x"))), "");
			assertTrue(results.contains(status.getResult()), "result " + status.getResult());
			for (CExecutionStep step : status.getExecutionSteps()) assertTrue(stepResults.contains(step.getResult()));
		}
		assertEquals(1, launcher.postRun(1, "folder", "t1").getResult());
		assertEquals(1, launcher.terminate().getResult());
	}

	@Test
	void missingConfigurationFailsTheInitialization() {
		CReturnStatus status = configured("<section name=\"Timing\"><param name=\"max time between testcases (ms)\" value=\"10\"/></section>").initialize(3, "sut", "1.0");
		assertEquals(2, status.getResult());
		assertTrue(status.getExecutionSteps().get(0).getMessage().contains("prerun and postrun take time to execute"));
	}
}
