package com.zenrano.xagent;

import com.zenrano.xcommon.utils.CConversionUtils;
import java.util.Hashtable;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A test to execute in a session, built from the server's test object ("id", "name", "canonicalPath",
 * "treePath", "additionalInfos", "testcase": one object or an array of {"id", "name", "index"}); the testcases'
 * additional infos come from the session table (testcase id to text).
 */
public class CTestExecution {

	private final int id;
	private final String name;
	private final String canonicalPath;
	private final String treePath;
	private final String additionalInfo;
	private final Vector<CTestcaseExecution> testcaseExecutionVector = new Vector<CTestcaseExecution>();

	public CTestExecution(JSONObject test, Hashtable testcaseAdditionalInfos) {
		id = test.getInt("id");
		name = test.optString("name", "");
		canonicalPath = test.optString("canonicalPath", "");
		treePath = test.optString("treePath", "");
		additionalInfo = test.optString("additionalInfos", "");
		JSONArray testcases = test.has("testcase") ? CConversionUtils.jsonConvertToArrayIfNeeded(test.get("testcase")) : null;
		if (testcases != null) {
			for (int i = 0; i < testcases.length(); i++) {
				JSONObject testcase = testcases.getJSONObject(i);
				int testcaseId = testcase.getInt("id");
				CTestcaseExecution execution = new CTestcaseExecution(testcaseId, testcase.optString("name", ""), testcase.optInt("index", i + 1), false, false);
				if (testcaseAdditionalInfos != null)
					execution.setAdditionalInfo((String) testcaseAdditionalInfos.get(testcaseId));
				testcaseExecutionVector.add(execution);
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCanonicalPath() {
		return canonicalPath;
	}

	public String getTreePath() {
		return treePath;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public int getNbTestcases() {
		return testcaseExecutionVector.size();
	}

	public Vector getTestcaseExecutionVector() {
		return testcaseExecutionVector;
	}

	public String toString() {
		return "T_" + id + "(" + canonicalPath + ":" + name + ") " + testcaseExecutionVector;
	}
}
