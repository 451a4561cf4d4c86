package com.zenrano.xlauncher.beanshell;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The BeanShell launcher installs the SUT from the shared folder, then runs a .bsh script and reads its log. */
class BeanshellLauncherTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void installsTheSutAndRunsAScript() throws Exception {
		Path uploads = Files.createDirectories(dir.resolve("uploads"));
		Path installer = Files.writeString(uploads.resolve("setup_1.0.sh"), "#!/bin/sh\ntouch \"$(dirname \"$0\")/installed\"\n");
		installer.toFile().setExecutable(true);
		Path tests = Files.createDirectories(dir.resolve("tests/login"));
		Files.writeString(tests.resolve("basic.bsh"), "import java.io.*;\n"
				+ "FileWriter w = new FileWriter(\"log.txt\");\n"
				+ "w.write(\"open: [Success] param \" + bsh.args[0] + \" on \" + bsh.args[1] + \"\\n\");\n"
				+ "w.write(\"check: [Failure] total is wrong\\n\");\n"
				+ "w.close();\n"
				+ "new File(\"test_completed.txt\").createNewFile();\n");
		String bshJar = new File(bsh.Interpreter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();

		CLauncher launcher = new CLauncherImpl();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"General\"><param name=\"Test root path\" value=\"" + dir.resolve("tests") + "\"/></section>"
				+ "<section name=\"Beanshell\"><param name=\"Beanshell install path\" value=\"" + bshJar + "\"/></section><section name=\"Installers\">"
				+ "<param name=\"Folder containing the installers\" value=\"" + Files.createDirectories(dir.resolve("local")) + "\"/>"
				+ "<param name=\"Download server URL\" value=\"" + uploads + "\"/><param name=\"Installer template name\" value=\"setup_%version%.sh\"/></section></configuration>").getFirstChild());
		assertEquals(1, launcher.initialize(1, "sut", "1.0").getResult());
		assertTrue(Files.exists(dir.resolve("local/installed")));
		assertEquals(1, launcher.preRun(4, "login", "basic", new Vector<CTestAttribute>(), "").getResult());
		CReturnStatus status = launcher.run(4, "login", "basic", 1, 3, "", new Vector<CTestcaseParam>(), "");
		assertEquals(2, status.getResult());
		assertTrue(status.getExecutionSteps().stream().anyMatch(step -> step.getResult() == 1 && step.getMessage().equals("param 3 on 1.0")));
		assertTrue(status.getExecutionSteps().stream().anyMatch(step -> step.getResult() == 2 && step.getMessage().equals("total is wrong")));
		assertEquals(1, launcher.terminate().getResult());
	}

	@Test
	void passesAScriptWhoseTaggedLineHasNoMessage(@TempDir Path own) throws Exception {
		Path uploads = Files.createDirectories(own.resolve("uploads"));
		Files.writeString(uploads.resolve("setup_1.0.sh"), "#!/bin/sh\n").toFile().setExecutable(true);
		Files.writeString(Files.createDirectories(own.resolve("tests/login")).resolve("bare.bsh"), "import java.io.*;\n"
				+ "FileWriter w = new FileWriter(\"log.txt\");\n"
				+ "w.write(\"open: [Success]\\n\");\n"
				+ "w.close();\n"
				+ "new File(\"test_completed.txt\").createNewFile();\n");
		String bshJar = new File(bsh.Interpreter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();

		CLauncher launcher = new CLauncherImpl();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"General\"><param name=\"Test root path\" value=\"" + own.resolve("tests") + "\"/></section>"
				+ "<section name=\"Beanshell\"><param name=\"Beanshell install path\" value=\"" + bshJar + "\"/></section><section name=\"Installers\">"
				+ "<param name=\"Folder containing the installers\" value=\"" + Files.createDirectories(own.resolve("local")) + "\"/>"
				+ "<param name=\"Download server URL\" value=\"" + uploads + "\"/><param name=\"Installer template name\" value=\"setup_%version%.sh\"/></section></configuration>").getFirstChild());
		CReturnStatus initialized = launcher.initialize(1, "sut", "1.0");
		assertEquals(1, initialized.getResult());
		assertTrue(initialized.getExecutionSteps().stream().allMatch(step -> step.getResult() == 1));
		assertEquals(1, launcher.run(5, "login", "bare", 1, 1, "", new Vector<CTestcaseParam>(), "").getResult());
	}
}
