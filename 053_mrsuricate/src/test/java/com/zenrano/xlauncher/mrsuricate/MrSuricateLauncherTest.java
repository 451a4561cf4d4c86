package com.zenrano.xlauncher.mrsuricate;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xcommon.CXmlDocumentFactory;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;

/** The Mr Suricate launcher signs in to the service before it schedules the session's scenarios. */
class MrSuricateLauncherTest {

	@Test
	void reportsAFailedSignIn() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		CLauncher launcher = new CLauncherImpl();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"Mr Suricate\"><param name=\"Mr Suricate URL\" value=\"http://127.0.0.1:" + port + "\"/>"
				+ "<param name=\"Email\" value=\"qa@example.com\"/><param name=\"Password\" value=\"wrong\"/><param name=\"Customer Id\" value=\"12\"/>"
				+ "<param name=\"Browser\" value=\"chrome\"/></section></configuration>").getFirstChild());
		assertEquals(2, launcher.initialize(1, "sut", "1.0").getResult());
	}
}
