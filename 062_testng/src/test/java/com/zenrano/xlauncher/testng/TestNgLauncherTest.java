/*
 * Compiles small TestNG classes into temporary folders with the JDK compiler. It configures the
 * TestNG launcher with that folder as test root, this JVM's java.home, and TestNG's own jar. The
 * first test runs one class with a passing and a failing method, then checks each method's
 * execution step, the overall failure and the attachments. The second test runs a passing class
 * through a suite XML file and checks that run reports success.
 */
package com.zenrano.xlauncher.testng;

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
import javax.tools.ToolProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The TestNG launcher runs a TestNG class with the machine's java and reads TestNG's results file. */
class TestNgLauncherTest {

	/**
	 * Static and used only by the first test; the second takes its own folder, so their sources
	 * and classes never mix.
	 */
	@TempDir
	static Path root;

	@BeforeAll
	static void headless() {
		// Lets any AWT use run without a display.
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Absolute path of the jar or folder a class was loaded from; it hands TestNG and its
	 * dependencies to both javac and the launcher.
	 */
	private static String jarOf(Class<?> type) throws Exception {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
	}

	@Test
	void runsATestClassAndReportsItsMethods() throws Exception {
		// The source sits under shop/ to match its package, so compiling with -d root places
		// CartTest.class under the configured test root.
		Path source = Files.createDirectories(root.resolve("shop")).resolve("CartTest.java");
		// adds passes. removes throws an AssertionError whose text the test later expects in the
		// failing step's message.
		Files.writeString(source, "package shop;\npublic class CartTest {\n"
				+ "  @org.testng.annotations.Test public void adds() {}\n"
				+ "  @org.testng.annotations.Test public void removes() { throw new AssertionError(\"cart not empty\"); }\n}\n");
		String testng = jarOf(org.testng.TestNG.class);
		// JCommander and SLF4J are not given to javac; they reach the launcher as its additional
		// classpath.
		String classpath = String.join(File.pathSeparator, jarOf(com.beust.jcommander.JCommander.class), jarOf(org.slf4j.Logger.class));
		// javac only needs the TestNG jar for the annotation, and 0 means it succeeded.
		// getSystemJavaCompiler returns null on a runtime without a compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", testng, "-d", root.toString(), source.toString()));

		CLauncher launcher = new CLauncherImpl();
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"General\"><param name=\"Test root path\" value=\"" + root + "\"/>"
				+ "<param name=\"Additional classpath\" value=\"" + classpath + "\"/></section><section name=\"TestNG\">"
				+ "<param name=\"Java install path\" value=\"" + System.getProperty("java.home") + "\"/><param name=\"TestNG jar path\" value=\"" + testng + "\"/>"
				+ "<param name=\"TestNG test type\" value=\"TestNG test (.class)\"/></section></configuration>").getFirstChild());
		assertEquals(1, launcher.initialize(1, "sut", "1.0").getResult());
		assertEquals(1, launcher.preRun(3, "shop", "CartTest", new Vector<CTestAttribute>(), "").getResult());
		CReturnStatus status = launcher.run(3, "shop", "CartTest", 1, 1, "", new Vector<CTestcaseParam>(), "");
		// Overall 2 because one method failed; the steps carry 2 for removes, with the assertion
		// text, and 1 for adds.
		assertEquals(2, status.getResult());
		assertTrue(status.getExecutionSteps().stream().anyMatch(step -> step.getResult() == 2 && step.getMessage().contains("removes") && step.getMessage().contains("cart not empty")));
		assertTrue(status.getExecutionSteps().stream().anyMatch(step -> step.getResult() == 1 && step.getMessage().contains("adds")));
		assertFalse(launcher.getTestcaseMessageAttachments().isEmpty());
		assertEquals(1, launcher.postRun(3, "shop", "CartTest").getResult());
	}

	@Test
	void runsASuiteOfClassesUnderTheTestRoot(@TempDir Path own) throws Exception {
		Path source = Files.createDirectories(own.resolve("shop")).resolve("CartTest.java");
		Files.writeString(source, "package shop;\npublic class CartTest {\n  @org.testng.annotations.Test public void adds() {}\n}\n");
		// The suite names shop.CartTest, whose only method passes here.
		Files.writeString(Files.createDirectories(own.resolve("suites")).resolve("smoke.xml"),
				"<suite name=\"smoke\"><test name=\"cart\"><classes><class name=\"shop.CartTest\"/></classes></test></suite>\n");
		String testng = jarOf(org.testng.TestNG.class);
		String classpath = String.join(File.pathSeparator, jarOf(com.beust.jcommander.JCommander.class), jarOf(org.slf4j.Logger.class));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", testng, "-d", own.toString(), source.toString()));

		CLauncher launcher = new CLauncherImpl();
		// Same settings as the class case except the test type, under which the test expects run
		// to read suites/smoke as an XML suite.
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"General\"><param name=\"Test root path\" value=\"" + own + "\"/>"
				+ "<param name=\"Additional classpath\" value=\"" + classpath + "\"/></section><section name=\"TestNG\">"
				+ "<param name=\"Java install path\" value=\"" + System.getProperty("java.home") + "\"/><param name=\"TestNG jar path\" value=\"" + testng + "\"/>"
				+ "<param name=\"TestNG test type\" value=\"TestNG suite (.xml)\"/></section></configuration>").getFirstChild());
		assertEquals(1, launcher.initialize(1, "sut", "1.0").getResult());
		// No preRun: this test calls run straight after initialize.
		CReturnStatus status = launcher.run(4, "suites", "smoke", 1, 1, "", new Vector<CTestcaseParam>(), "");
		assertEquals(1, status.getResult());
		assertTrue(status.getExecutionSteps().stream().anyMatch(step -> step.getResult() == 1 && step.getMessage().contains("adds")));
	}
}
