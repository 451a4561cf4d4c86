package com.zenrano.xlauncher.jmeter;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JMeter launcher runs a plan with the JMeter client and reads its result file into an average, a maximum, a failure rate and a chart. */
class JMeterLauncherTest {

	@TempDir
	static Path root;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	private static float measured(CLauncher launcher, String name) throws Exception {
		Field field = CLauncherImpl.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getFloat(launcher);
	}

	@Test
	void runsAPlanAndFailsOnFailedSamples() throws Exception {
		// the JMeter client: writes 3 samples, 2 of them failed, to the result file named by -l
		Path client = Files.writeString(Files.createDirectories(root.resolve("jmeter/bin")).resolve("jmeter.sh"),
				"#!/bin/sh\nwhile [ \"$1\" != -l ]; do shift; done\ncat > \"$2\" <<EOF\n<testResults version=\"1.2\">\n"
				+ "<httpSample t=\"100\" lt=\"90\" s=\"true\" lb=\"home\" rc=\"200\" rm=\"OK\" tn=\"users 1-1\"/>\n"
				+ "<httpSample t=\"200\" lt=\"190\" s=\"false\" lb=\"cart\" rc=\"500\" rm=\"Internal Server Error\" tn=\"users 1-1\"/>\n"
				+ "<httpSample t=\"600\" lt=\"590\" s=\"false\" lb=\"pay\" rc=\"404\" rm=\"Not Found\" tn=\"users 1-1\"/>\n</testResults>\nEOF\n");
		client.toFile().setExecutable(true);
		Path tests = Files.createDirectories(root.resolve("tests/shop")).getParent();

		CLauncher launcher = new CLauncherImpl();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"General\"><param name=\"Java install path\" value=\"" + System.getProperty("java.home") + "\"/>"
				+ "<param name=\"Test root path\" value=\"" + tests + "\"/></section><section name=\"JMeter\"><param name=\"JMeter install directory\" value=\"" + root.resolve("jmeter") + "\"/>"
				+ "<param name=\"Configuration file 1\" value=\"\"/><param name=\"Configuration file 2\" value=\"\"/><param name=\"Number of simulated users\" value=\"1\"/>"
				+ "<param name=\"Number of requests per user\" value=\"3\"/><param name=\"Number of largest times averaged into the maximum\" value=\"2\"/></section></configuration>").getFirstChild());
		try {
			assertEquals(1, launcher.initialize(1, "sut", "1.0").getResult());
			assertEquals(1, launcher.preRun(5, "shop", "checkout", new Vector<CTestAttribute>(), "").getResult());
			CReturnStatus status = launcher.run(5, "shop", "checkout", 1, 1, "", new Vector<CTestcaseParam>(), "");
			assertEquals(2, status.getResult());
			assertTrue(status.getExecutionSteps().stream().anyMatch(step -> step.getMessage().startsWith("Execution failed")));
			assertEquals(300f, measured(launcher, "average"));
			assertEquals(400f, measured(launcher, "maximum"));
			assertEquals(200f / 3, measured(launcher, "measuredFailureRate"), 0.001f);
			File[] charts = tests.toFile().listFiles((folder, name) -> name.startsWith("checkout_5_") && name.endsWith(".png"));
			assertEquals(1, charts.length);
			assertTrue(launcher.getTestcaseMessageAttachments().contains(charts[0]));
			assertEquals(1, launcher.postRun(5, "shop", "checkout").getResult());
			assertEquals(1, launcher.terminate().getResult());
		} finally {
			Files.deleteIfExists(Path.of("jmeter_server_traces.txt"));
		}
	}

	@Test
	void runsAPlanThatRecordedNoSample(@TempDir Path own) throws Exception {
		// the JMeter client: writes a result file without any sample
		Path client = Files.writeString(Files.createDirectories(own.resolve("jmeter/bin")).resolve("jmeter.sh"),
				"#!/bin/sh\nwhile [ \"$1\" != -l ]; do shift; done\nprintf '<testResults version=\"1.2\">\\n</testResults>\\n' > \"$2\"\n");
		client.toFile().setExecutable(true);
		Path tests = Files.createDirectories(own.resolve("tests/shop")).getParent();

		CLauncher launcher = new CLauncherImpl();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"General\"><param name=\"Java install path\" value=\"" + System.getProperty("java.home") + "\"/>"
				+ "<param name=\"Test root path\" value=\"" + tests + "\"/></section><section name=\"JMeter\"><param name=\"JMeter install directory\" value=\"" + own.resolve("jmeter") + "\"/>"
				+ "<param name=\"Configuration file 1\" value=\"\"/><param name=\"Configuration file 2\" value=\"\"/><param name=\"Number of simulated users\" value=\"1\"/>"
				+ "<param name=\"Number of requests per user\" value=\"3\"/><param name=\"Number of largest times averaged into the maximum\" value=\"2\"/></section></configuration>").getFirstChild());
		try {
			assertEquals(1, launcher.initialize(1, "sut", "1.0").getResult());
			assertEquals(1, launcher.preRun(6, "shop", "browse", new Vector<CTestAttribute>(), "").getResult());
			assertEquals(1, launcher.run(6, "shop", "browse", 1, 1, "", new Vector<CTestcaseParam>(), "").getResult());
			assertEquals(0f, measured(launcher, "maximum"));
			assertEquals(1, launcher.terminate().getResult());
		} finally {
			Files.deleteIfExists(Path.of("jmeter_server_traces.txt"));
		}
	}
}
