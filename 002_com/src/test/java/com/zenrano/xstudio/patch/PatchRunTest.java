/*
 * Runs the automatic link-correction patch against a live database and checks that it removes only
 * the links that point at requirements which do not exist. Setup connects the data layer once;
 * count and execute wrap single statements with positional parameters.
 */
package com.zenrano.xstudio.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import acme.AppContext;
import acme.DataAccess;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;

/** A maintenance patch run over the MariaDB database the CI starts (xstudio/xstudio on 127.0.0.1). */
class PatchRunTest {

	@BeforeAll
	static void connect() {
		AppContext.setConnectionFactory(CConnectionFactory.getInstance("jdbc:mariadb://127.0.0.1:3306/xstudio", "xstudio", "xstudio", 2,
				false, null, 0, false, null, null, 0, 0));
		assertEquals(0, DataAccess.databaseManager().initialize());
	}

	/**
	 * Reads the first row of a one-column count query; the value comes back as a string and is
	 * parsed to an int.
	 */
	static int count(String sql, Object... values) {
		Vector params = new Vector();
		for (Object value : values) params.add(value);
		return Integer.parseInt((String) DataAccess.getSqlEngine().executeQuery((short) 10, sql, params).get(0));
	}

	static void execute(String sql, Object... values) {
		Vector params = new Vector();
		for (Object value : values) params.add(value);
		DataAccess.getSqlEngine().execute((short) 2, sql, params);
	}

	@Test
	void autoCorrectLinksDeletesOnlyTheLinksOfMissingRequirements() {
		CSortedProperties settings = new CSortedProperties();
		settings.setProperty("requirement.selection", "Integrated");
		AppContext.setRequirementProperties(new CRequirementConfProperties(settings));
		Vector name = new Vector();
		name.add("kept");
		int kept = DataAccess.getSqlEngine().insert((short) 2, "INSERT INTO table_req_int (folder_id, requirement_name) VALUES (0, ?)", name);
		// An id far above the new one stands for a requirement that does not exist: a kept id of
		// 12 gives a missing id of 100012.
		int missing = kept + 100000;
		// INSERT IGNORE lets reruns on the same database skip duplicate links instead of failing.
		execute("INSERT IGNORE INTO table_req_test (requirement_id, test_id) VALUES (?, 1)", kept);
		execute("INSERT IGNORE INTO table_req_test (requirement_id, test_id) VALUES (?, 1)", missing);
		execute("INSERT IGNORE INTO table_sut_req (sut_id, requirement_id) VALUES (1, ?)", missing);

		// apply must return 0; the counts then show the kept link survives while both kinds of
		// link of the missing requirement are gone.
		assertEquals(0, new CPatch_AutoCorrectLinks().apply());

		assertEquals(1, count("SELECT COUNT(*) FROM table_req_test WHERE requirement_id = ?", kept));
		assertEquals(0, count("SELECT COUNT(*) FROM table_req_test WHERE requirement_id = ?", missing));
		assertEquals(0, count("SELECT COUNT(*) FROM table_sut_req WHERE requirement_id = ?", missing));
	}
}
