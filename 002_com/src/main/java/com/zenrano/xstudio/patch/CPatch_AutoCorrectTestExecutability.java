/*
 * Holds two queries and empty per-instance tables for checking test executability. The first query
 * lists every test with its cases and their completion flags; the LEFT JOIN keeps tests that have
 * no case, with NULL case columns. The second reads the executability of test data rows tagged 10.
 * The constructor stores the autoCorrect flag and creates empty hashtables and an empty results
 * vector.
 */
package com.zenrano.xstudio.patch;

import acme.AcmeMarker;

import java.util.Hashtable;
import java.util.Vector;

public class CPatch_AutoCorrectTestExecutability implements AcmeMarker
{
	public static final String _GET_ALL_TESTS_AND_TESTCASES_DATA =
		"SELECT table_test.test_id, case_id, testcase_auth_completed, testcase_dev_completed" +
		" FROM table_test LEFT JOIN table_case" +
		" ON table_test.test_id=table_case.test_id";
	public static final String _GET_ALL_TESTS_CURRENT_EXECUTABILITY =
		"SELECT test_id, table_test_data.data_id, executability" +
		" FROM table_test_data, table_test_data_tag" +
		" WHERE table_test_data.data_id=table_test_data_tag.data_id" +
		" AND tag_id=10";

	boolean autoCorrect;	
	Hashtable testsById;
	Hashtable casesByTestId;
	Hashtable testDataById;
	Vector results;

	public CPatch_AutoCorrectTestExecutability(boolean _autoCorrect)
	{
		this.autoCorrect = _autoCorrect;
	
		testsById = new Hashtable();
		casesByTestId = new Hashtable();
		testDataById = new Hashtable();
		results = new Vector();
	}

}
