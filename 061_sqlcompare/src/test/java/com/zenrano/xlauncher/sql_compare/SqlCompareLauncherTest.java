/*
 * Runs the SQL compare launcher against a live PostgreSQL database. Each test builds an XML
 * configuration that points both connections at that database and points the script root at a
 * temporary folder. The first test writes pairs of scripts and calls initialize, preRun, run for
 * three testcases, postRun and terminate, checking pass, fail and missing-script results. The
 * second test reads the launcher's private connection fields to confirm terminate closes them.
 */
package com.zenrano.xlauncher.sql_compare;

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
import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SQL compare launcher against the PostgreSQL database that .ci/run starts (role and database "xagent"). */
class SqlCompareLauncherTest {

	/**
	 * Static, so both tests share one folder that exists before configuredLauncher reads it; files
	 * written by one test stay visible to the other.
	 */
	@TempDir
	static Path scripts;

	@BeforeAll
	static void headless() {
		// With java.awt.headless set to true, any AWT use during the tests works without a
		// display.
		System.setProperty("java.awt.headless", "true");
	}

	private CLauncher configuredLauncher() throws Exception {
		// Resolves the jar or class folder that holds the loaded PostgreSQL driver, so the
		// launcher gets a real path to load the driver from.
		String driverJar = new File(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
		CLauncher launcher = new CLauncherImpl();
		// getFirstChild hands the launcher the configuration element. The Scripts section turns
		// off the remote pre-run command and leaves its host, credentials and command empty.
		launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc("<configuration><section name=\"SQL\"><param name=\"sql script root path\" value=\"" + scripts + "\"/></section>"
				+ connection("Connection1", driverJar) + connection("Connection2", driverJar)
				+ "<section name=\"Scripts\"><param name=\"run command remotely before running test\" value=\"false\"/><param name=\"plink executable\" value=\"\"/>"
				+ "<param name=\"remote host\" value=\"\"/><param name=\"username\" value=\"\"/><param name=\"password\" value=\"\"/><param name=\"command\" value=\"\"/></section></configuration>").getFirstChild());
		return launcher;
	}

	/**
	 * Both sections point at the same database with the same credentials, so a comparison differs
	 * only when the two scripts return different rows.
	 */
	private static String connection(String name, String driverJar) {
		return "<section name=\"" + name + "\"><param name=\"connection url\" value=\"jdbc:postgresql://127.0.0.1:5432/xagent\"/>"
				+ "<param name=\"username\" value=\"xagent\"/><param name=\"password\" value=\"xagent\"/>"
				+ "<param name=\"driver jar\" value=\"" + driverJar + "\"/><param name=\"driver classpath\" value=\"org.postgresql.Driver\"/>"
				+ "<param name=\"write all values\" value=\"false\"/></section>";
	}

	@Test
	void comparesTheResultsOfTheTwoScriptsOfEachTestcase() throws Exception {
		Files.createDirectories(scripts.resolve("suite"));
		// Script a yields (1,'x') and (2,'%label%'). Once %label% becomes y, it matches script b's
		// (1,'x'),(2,'y') row for row. Both order by column 1, so row order is fixed.
		Files.writeString(scripts.resolve("suite/orders_same_a.sql"), "select 1 as n, 'x' as label union all select 2, '%label%' order by 1");
		Files.writeString(scripts.resolve("suite/orders_same_b.sql"), "select n, label from (values (1, 'x'), (2, 'y')) as t(n, label) order by 1");
		// One row each, 1 versus 2, which the test expects to show up as "1 != 2" in the first
		// step's message.
		Files.writeString(scripts.resolve("suite/orders_diff_a.sql"), "select 1 as n");
		Files.writeString(scripts.resolve("suite/orders_diff_b.sql"), "select 2 as n");
		CLauncher launcher = configuredLauncher();

		// Throughout, the test treats 1 as success and 2 as failure.
		assertEquals(1, launcher.initialize(1, "sut", "1.0").getResult());
		assertEquals(1, launcher.preRun(7, "suite", "orders", new Vector<CTestAttribute>(), "").getResult());
		Vector<CTestcaseParam> params = new Vector<CTestcaseParam>(Arrays.asList(new CTestcaseParam("%label%", "y")));
		assertEquals(1, launcher.run(7, "suite", "orders", 70, 1, "same", params, "").getResult());
		CReturnStatus diff = launcher.run(7, "suite", "orders", 71, 2, "diff", new Vector<CTestcaseParam>(), "");
		assertEquals(2, diff.getResult());
		assertTrue(diff.getExecutionSteps().get(0).getMessage().contains("1 != 2"));
		// No orders_missing scripts exist, so this testcase is expected to end as a failure rather
		// than throw.
		assertEquals(2, launcher.run(7, "suite", "orders", 72, 3, "missing", new Vector<CTestcaseParam>(), "").getResult());
		launcher.postRun(7, "suite", "orders");
		assertEquals(1, launcher.terminate().getResult());
	}

	@Test
	void closesBothConnectionsAtTerminate() throws Exception {
		CLauncher launcher = configuredLauncher();
		assertEquals(1, launcher.initialize(1, "sut", "1.0").getResult());
		Connection[] connections = new Connection[2];
		for (int i = 0; i < 2; i++) {
			// Reads the private fields connection1 and connection2 by name, so renaming them
			// breaks this test. The references are taken before terminate so they can be checked
			// afterwards.
			Field field = CLauncherImpl.class.getDeclaredField("connection" + (i + 1));
			field.setAccessible(true);
			connections[i] = (Connection) field.get(launcher);
		}
		assertEquals(1, launcher.terminate().getResult());
		assertTrue(connections[0].isClosed());
		assertTrue(connections[1].isClosed());
	}
}
