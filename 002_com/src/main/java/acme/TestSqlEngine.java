package acme;

/**
 * The SQL engine of the tests: table_test (name, folder, author, developer), their versions
 * table_test_data (status, priority, description; tag 10 in table_test_data_tag = the current one),
 * their testcases table_case and the testcases' versions table_case_data (description, steps; tag 10
 * in table_case_data_tag). DataAccess hands it out as the test access.
 */
public class TestSqlEngine extends SqlEngine {

	/** Creates the test (type code, author, developer, folder); its id. */
	public int createTest(String name, String typeCode, String authorId, String developerId, String folderId) {
		return insertRow("INSERT INTO table_test (test_name, author_id, developer_id, folder_id) VALUES (?, ?, ?, ?)", name, authorId, developerId, folderId);
	}

	/** Adds a version of the test (its status, priority and description; the other codes aren't kept); the id of its data row. */
	public int createTestContent(String testId, String moduleId, String status, String priority, String version, String a, String description, String b, String c,
			String executability, String locked, String extra, String revision) {
		return insertRow("INSERT INTO table_test_data (test_id, revision, status, test_priority, executability, test_description) VALUES (?, ?, ?, ?, ?, ?)",
				testId, revision, status, priority, executability, description);
	}

	public int assignTestContentTimetag(String dataId, String timetag) {
		return update("INSERT INTO table_test_data_tag (data_id, tag_id) VALUES (?, ?)", dataId, timetag);
	}

	public int insertChangeEntry(String nodeType, String nodeId, String date, String userId, String action, String text) {
		return addHistoryEntry(nodeType, nodeId, date, userId, action, text);
	}

	/** Adds a testcase version (of the data table given: table_case_data) holding its description and steps; the id of its data row. */
	public int createTestcaseContent(String table, String description, String steps, String c, String parameters, String revision) {
		return insertRow("INSERT INTO " + table + " (case_description, case_steps, case_parameters, revision) VALUES (?, ?, ?, ?)", description, steps, parameters, revision);
	}

	/** Creates the test's testcase (its index and name); its id. */
	public int createTestcase(String index, String name, String hashCode, String revision, String testId) {
		return insertRow("INSERT INTO table_case (test_id, case_name, case_index) VALUES (?, ?, ?)", testId, name, index);
	}

	/** Makes the version the testcase's: the version belongs to it and its description becomes the testcase's. */
	public int assignTestcaseContent(String caseId, String dataId) {
		int result = update("UPDATE table_case_data SET case_id = ? WHERE data_id = ?", caseId, dataId);
		if (result < 0) return result;
		return update("UPDATE table_case c, table_case_data d SET c.case_description = d.case_description, c.case_steps = d.case_steps WHERE c.case_id = d.case_id"
				+ " AND d.data_id = ?", dataId);
	}

	public int assignTestcaseContentTimetag(String dataId, String timetag) {
		return update("INSERT INTO table_case_data_tag (data_id, tag_id) VALUES (?, ?)", dataId, timetag);
	}

	/**
	 * A test generated from a specification (source type 5) or an integrated requirement (4): the
	 * test (its name, in the folder) with one current version holding the description, linked to its
	 * source (table_spec_test / table_req_test), and its creation in its history; the test's id.
	 */
	public int generateTest(short sourceType, String sourceId, String name, String description, int folderId, String userId) {
		int testId = createTest(name, "" + sourceType, userId, userId, "" + folderId);
		if (testId <= 0) return testId;
		int dataId = createTestContent("" + testId, "", "0", "0", "1", "", description == null ? "" : description, "", "", "0", "0", "", "1");
		if (dataId <= 0 || assignTestContentTimetag("" + dataId, "10") <= 0) return -1;
		if (sourceType == 5) update("INSERT INTO table_spec_test (specification_id, test_id) VALUES (?, ?)", sourceId, testId);
		else if (sourceType == 4) update("INSERT INTO table_req_test (requirement_id, test_id, conn_index) VALUES (?, ?, 0)", sourceId, testId);
		insertChangeEntry("6", "" + testId, com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance()),
				userId, "1", NodeTypeNames.getNodeLabel(sourceType, sourceId) + " -> " + NodeTypeNames.getNodeLabel((short) 6, testId) + " " + name);
		return testId;
	}
}
